/*
 * Reads and writes a secure integer setting that switches descriptive audio tracks. Reads are
 * synchronous and go straight to the secure settings store. Writes are only asynchronous:
 * updateSettingAsync stores the update mode, wraps the caller's callback in
 * PvDescriptiveTrackCallback and runs the inline update task on the shared executor. The task
 * writes the setting, reports the result, and on success copies the value to profile storage
 * unless the mode is PROFILE_SWITCH and to backup unless it is EASYUPGRADE.
 */
package com.amazon.tv.settings.v2.tv.accessibility.settinghandler;

import android.content.Context;

import com.amazon.tv.settings.v2.easyupgrade.EUBackupSettingsHelper;
import com.amazon.tv.settings.v2.profiles.ProfileSettingHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerThreadFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.settinghandler.UpdateTask;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;

import lombok.NonNull;

public final class PvDescriptiveTrackOptionSettingHandler implements SettingHandler<Integer> {
  public static final String TAG = Utils.getSafeTag("PvDescriptiveTrackOptionSettingHandler");
  /**
   * The anonymous task reads mUpdateMode from the enclosing handler when it runs; the queued
   * runnable sets it to the mode of its own updateSettingAsync call just before the task runs.
   */
  public final UpdateTask<Integer> mUpdateTask =
      new UpdateTask<Integer>() {
        @Override
        public void execute(
            @NonNull Context context, @NonNull Integer settingValue, Callback callback) {
          if (getSecureSettingHelper(context)
              .putInt(settingValue, "accessibility_audio_descriptions_enabled")) {
            // The caller hears of success before the profile and backup copies are written, so
            // those copies may not exist yet when the callback runs.
            if (callback != null) {
              callback.onExecuteSuccess();
            }

            // Write back to profile settings
            if (mUpdateMode != UpdateMode.PROFILE_SWITCH) {
              ProfileSettingHelper.insertProfileSetting(
                  SettingKey.PV_DESCRIPTIVE_TRACK.name(), settingValue.toString());
            }

            // Write to backup settings
            if (mUpdateMode != UpdateMode.EASYUPGRADE) {
              EUBackupSettingsHelper.backupSetting(
                  "setting_pv_descriptive_track", settingValue.toString(),
                  SettingKey.PV_DESCRIPTIVE_TRACK);
            }
          } else {
            if (callback != null) {
              callback.onExecuteFailed();
            }
          }
        }
      };
  /**
   * Written by the runnable that updateSettingAsync queues, under the handler's lock, just before
   * the task runs, and read by the task when it runs.
   */
  public UpdateMode mUpdateMode;

  @NonNull
  @Override
  public Integer getSetting(@NonNull Context context) {
    // Reads the stored integer on each call through a freshly built helper; nothing is kept
    // between calls.
    return getSecureSettingHelper(context)
        .readIntFromSettingsDb(0, "accessibility_audio_descriptions_enabled");
  }

  @Override
  public boolean updateSetting(
      @NonNull Context context, Integer settingValue, @NonNull UpdateMode updateMode,
      Integer timeout) {
    throw new UnsupportedOperationException("Handler doesn't support synchronous update operation.");
  }

  @Override
  public void updateSettingAsync(
      @NonNull final Context context,
      @NonNull final Integer settingValue,
      @NonNull final UpdateMode updateMode,
      final UpdateSettingCallback callback) {
    SLog.i(
        TAG, "Update " + SettingKey.PV_DESCRIPTIVE_TRACK.toString() + " to " + settingValue);
    final UpdateTask.Callback updateTaskCallback = new PvDescriptiveTrackCallback(callback);

    final Runnable updateSettingRunnable =
        new Runnable() {
          public void run() {
            synchronized (PvDescriptiveTrackOptionSettingHandler.this) {
              mUpdateMode = updateMode;
              mUpdateTask.execute(context, settingValue, updateTaskCallback);
            }
          }
        };
    SettingHandlerThreadFactory.EXECUTOR.execute(updateSettingRunnable);
  }

  @Override
  public void getSettingAsync(
      @NonNull Context context, @NonNull GetSettingCallback callback) {
    throw new UnsupportedOperationException("Handler doesn't support async get operation.");
  }

  private SecureSettingsHelper getSecureSettingHelper(@NonNull Context context) {
    return new SecureSettingsHelper(context);
  }
}
