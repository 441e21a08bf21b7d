/*
 * Performs the actual write of the over-the-air audio description level on the executor thread.
 * execute uses the live setting item when it exists, with OtaDescriptiveTrackUpdateCallback
 * finishing later, and otherwise writes the mapped integer to the legacy global setting and
 * finishes inline. Both paths end in handleSuccess, which notifies the caller first and then
 * records the value in profile and backup storage according to the owner's update mode.
 */
package com.amazon.tv.settings.v2.tv.accessibility.settinghandler;

import android.content.Context;

import com.amazon.tv.settings.v2.easyupgrade.EUBackupSettingsHelper;
import com.amazon.tv.settings.v2.profiles.ProfileSettingHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.settinghandler.UpdateTask;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.sol.namespaces.LiveTv;

import lombok.NonNull;

public final class OtaDescriptiveTrackUpdateTask implements UpdateTask<String> {
  public final OtaDescriptiveTrackHandler owner;

  public OtaDescriptiveTrackUpdateTask(OtaDescriptiveTrackHandler owner) {
    this.owner = owner;
  }

  @Override
  public void execute(
      @NonNull Context context, @NonNull String settingValue, UpdateTask.Callback callback) {
    if (LiveSettingManagerUtil.getSettingItem(LiveTv.AUDIO_DESC_LEVEL) == null) {
      updateUsingLegacyAPI(context, settingValue, callback);
    } else {
      SLog.i(OtaDescriptiveTrackHandler.TAG, "Execute LiveSettingManager path");
      LiveSettingManagerUtil.getSettingItem(LiveTv.AUDIO_DESC_LEVEL)
          .setCurrentValue(
              settingValue,
              new OtaDescriptiveTrackUpdateCallback(this, callback, settingValue));
    }
  }

  /**
   * Public so OtaDescriptiveTrackUpdateCallback can call it. The profile write is skipped only for
   * PROFILE_SWITCH and the backup only for EASYUPGRADE; every other mode does both.
   */
  public final void handleSuccess(final UpdateTask.Callback callback, String settingValue) {
    if (callback != null) {
      SLog.i(OtaDescriptiveTrackHandler.TAG, "handleSuccess");
      callback.onExecuteSuccess();
    }

    // Write back to profile settings
    if (owner.mUpdateMode != UpdateMode.PROFILE_SWITCH) {
      ProfileSettingHelper.insertProfileSetting(
          SettingKey.OTA_VIDEO_DESCRIPTIVE_TRACK.name(), settingValue.toString());
    }

    // Write to backup settings
    if (owner.mUpdateMode != UpdateMode.EASYUPGRADE) {
      EUBackupSettingsHelper.backupSetting(
          "setting_ota_descriptive_track", settingValue.toString(),
          SettingKey.OTA_VIDEO_DESCRIPTIVE_TRACK);
    }
  }

  private void updateUsingLegacyAPI(
      @NonNull Context context, @NonNull String settingValue, UpdateTask.Callback callback) {
    SLog.i(OtaDescriptiveTrackHandler.TAG, "Execute legacy path");

    // e.g. LOW is written as 1; a string outside the map yields null, which is handed to putInt as
    // is.
    Integer audioOutputMode = OtaDescriptiveTrackHandler.VIDEO_DESCRIPTION_SOL_FOS_MAP.get(settingValue);
    if (owner
        .getGlobalSettingHelper(context)
        .putInt(audioOutputMode, "com.amazon.tv.settings.ACCESSIBILITY_VIDEO_DESCRIPTION")) {
      handleSuccess(callback, settingValue);
    } else if (callback != null) {
      SLog.i(OtaDescriptiveTrackHandler.TAG, "handleFailure");
      callback.onExecuteFailed();
    }
  }
}
