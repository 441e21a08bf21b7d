/*
 * Reads and writes the audio description level for over-the-air TV as one of the strings LOW,
 * MEDIUM or HIGH. Reads use the live setting item for LiveTv.AUDIO_DESC_LEVEL when one exists and
 * otherwise an integer global setting, translated through the two-way map. Writes are only
 * asynchronous: updateSettingAsync records the update mode, then runs
 * OtaDescriptiveTrackUpdateTask on the shared executor, which picks the same live-or-legacy path
 * and reports back through a callback. After a successful legacy write the handler also pushes the
 * matching audio type, mixing level and AudioManager parameters to the device.
 */
package com.amazon.tv.settings.v2.tv.accessibility.settinghandler;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.util.Log;

import com.amazon.tv.settings.v2.Constants;
import com.amazon.tv.settings.v2.GlobalSettingsHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerThreadFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.settinghandler.UpdateTask;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sol.namespaces.LiveTv;
import com.google.common.collect.HashBiMap;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;

public final class OtaDescriptiveTrackHandler implements SettingHandler<String> {
  public static final String TAG = Utils.getSafeTag("OtaDescriptiveTrackHandler");
  // Maps the live setting level names to the legacy global setting values.
  public static final HashBiMap<String, Integer> VIDEO_DESCRIPTION_SOL_FOS_MAP = HashBiMap.create();

  static {
    // Keys and values must stay one-to-one, because HashBiMap.put throws on a value already bound
    // to another key and every reverse lookup relies on the inverse; e.g. the legacy value 2 reads
    // back as MEDIUM.
    VIDEO_DESCRIPTION_SOL_FOS_MAP.put("LOW", 1);
    VIDEO_DESCRIPTION_SOL_FOS_MAP.put(
        "MEDIUM", 2);
    VIDEO_DESCRIPTION_SOL_FOS_MAP.put(
        "HIGH", 3);
  }

  /**
   * One task per handler; the task reads mUpdateMode back through its owner reference, so the
   * queued runnable sets the mode of its own call just before the task runs.
   */
  public final OtaDescriptiveTrackUpdateTask mUpdateTask = new OtaDescriptiveTrackUpdateTask(this);
  /**
   * Set under the handler's lock by the runnable that updateSettingAsync queues, just before the
   * task runs on the executor thread, and read by the task to decide whether the profile write or
   * the backup write is skipped.
   */
  public UpdateMode mUpdateMode;

  @Override
  public String getSetting(@NonNull Context context) {
    // A null item means the live setting manager has no audio description level, so the legacy
    // global setting is the source; the item is looked up again on the next line rather than kept.
    if (LiveSettingManagerUtil.getSettingItem(LiveTv.AUDIO_DESC_LEVEL) == null) {
      return queryUsingLegacyAPI(context);
    }
    return LiveSettingManagerUtil.getSettingItem(LiveTv.AUDIO_DESC_LEVEL).getCurrentValue();
  }

  @Override
  public boolean updateSetting(
      @NonNull Context context,
      String settingValue,
      @NonNull UpdateMode updateMode,
      Integer timeout) {
    throw new UnsupportedOperationException("Handler doesn't support synchronous update operation.");
  }

  @Override
  public void getSettingAsync(
      @NonNull Context context, @NonNull GetSettingCallback callback) {
    throw new UnsupportedOperationException("Handler doesn't support async get operation.");
  }

  @Override
  public void updateSettingAsync(
      @NonNull final Context context,
      @NonNull final String settingValue,
      @NonNull final UpdateMode updateMode,
      final UpdateSettingCallback callback) {
    SLog.i(
        TAG, "Update " + SettingKey.OTA_VIDEO_DESCRIPTIVE_TRACK.toString() + " to " + settingValue);
    final UpdateTask.Callback updateTaskCallback =
        new UpdateTask.Callback() {
          @Override
          public final void onExecuteFailed() {
            if (callback != null) {
              callback.onUpdateFailed();
            }
          }

          @Override
          public final void onExecuteSuccess() {
            if (callback != null) {
              callback.onUpdateSuccess();
            }
            // Rechecks at success time that no live item exists, so device audio values are pushed
            // only when the legacy global setting was the one written; this runs after the caller
            // has already been told of success.
            if (LiveSettingManagerUtil.getSettingItem(LiveTv.AUDIO_DESC_LEVEL) == null) {
              boolean isBuildVersion34OrLater = Utils.isBuildVersion34orLater();
              if (isBuildVersion34OrLater) {
                // A string outside the map gives null and nothing is pushed; e.g. HIGH gives 3.
                Integer mediatekSettingValue = VIDEO_DESCRIPTION_SOL_FOS_MAP.get(settingValue);
                if (mediatekSettingValue != null) {
                  setMediatekDescriptiveAudioValues(context, mediatekSettingValue);
                }
              }
            }
          }
        };

    final Runnable updateSettingRunnable =
        new Runnable() {
          public void run() {
            synchronized (OtaDescriptiveTrackHandler.this) {
              mUpdateMode = updateMode;
              mUpdateTask.execute(context, settingValue, updateTaskCallback);
            }
          }
        };
    // The write and both callbacks run on the shared executor thread, never on the caller's
    // thread.
    SettingHandlerThreadFactory.EXECUTOR.execute(updateSettingRunnable);
  }

  /**
   * Package-private so the update task writes through the same kind of helper the read path uses;
   * a new helper is built on each call.
   */
  GlobalSettingsHelper getGlobalSettingHelper(@NonNull Context context) {
    return new GlobalSettingsHelper(context);
  }

  /**
   * Turns a cached value stored in the legacy integer form back into a level name; e.g. "2"
   * becomes MEDIUM, while "5" has no entry and becomes null. Non-numeric strings such as HIGH, and
   * null, pass through unchanged.
   */
  public static String parseCachedVal(String cachedVal) {
    if (StringUtils.isNumeric(cachedVal)) {
      Log.i(TAG, "Parse the old cached value: " + cachedVal);
      cachedVal = VIDEO_DESCRIPTION_SOL_FOS_MAP.inverse().get(Integer.parseInt(cachedVal));
    }
    return cachedVal;
  }

  /**
   * Maps the stored integer back to its level name; any stored value not in the map gives null.
   */
  private String queryUsingLegacyAPI(@NonNull Context context) {
    return VIDEO_DESCRIPTION_SOL_FOS_MAP
        .inverse()
        .get(
            getGlobalSettingHelper(context)
                .getInt(
                    1,
                    "com.amazon.tv.settings.ACCESSIBILITY_VIDEO_DESCRIPTION"));
  }

  private void setMediatekDescriptiveAudioValues(
      @NonNull Context context, @NonNull Integer settingValue) {
    // Value 0 selects the normal audio type and every other accepted value selects the description
    // type.
    Integer audioType =
        settingValue == 0
            ? Constants.MEDIATEK_AUDIO_TYPE_NORMAL
            : Constants.MEDIATEK_AUDIO_TYPE_AUDIO_DESCRIPTION;
    Integer audioMixingLevel;
    String adUiEnableValue;
    String ac4PrefAsocTypeValue;
    String audioDescriptionValue;
    // Each level picks its own mixing level; all non-zero levels turn the description flags on
    // with associated type 1, while 0 turns them off. Any other value logs and returns before
    // anything is written.
    switch (settingValue) {
      case 3:
        audioMixingLevel = Constants.MEDIATEK_MIXING_LEVEL_HIGH;
        adUiEnableValue = "On";
        ac4PrefAsocTypeValue = "1";
        audioDescriptionValue = "On";
        break;
      case 0:
        audioMixingLevel = Constants.MEDIATEK_MIXING_LEVEL_OFF;
        adUiEnableValue = "Off";
        ac4PrefAsocTypeValue = "0";
        audioDescriptionValue = "Off";
        break;
      case 2:
        audioMixingLevel = Constants.MEDIATEK_MIXING_LEVEL_MEDIUM;
        adUiEnableValue = "On";
        ac4PrefAsocTypeValue = "1";
        audioDescriptionValue = "On";
        break;
      case 1:
        audioMixingLevel = Constants.MEDIATEK_MIXING_LEVEL_LOW;
        adUiEnableValue = "On";
        ac4PrefAsocTypeValue = "1";
        audioDescriptionValue = "On";
        break;
      default:
        {
          Log.wtf(TAG, "Invalid selection made");
          return;
        }
    }

    // The audio type and mixing level go to this provider URI first, and the AudioManager
    // parameters are set only afterwards.
    Uri mediatekUri =
        Uri.parse(
            String.format(
                "content://%s/%s", "com.mediatek.dtv.tvinput.dvbtuner.settings", "general"));
    Utils.updateMediatekValues(context, "audio_type", audioType, mediatekUri);
    Utils.updateMediatekValues(
        context, "audio_mixing_level", audioMixingLevel, mediatekUri);
    AudioManager audioManager =
        (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    audioManager.setParameters("AQ_AdUiEnable=" + adUiEnableValue);
    // Spoken subtitles are forced off whatever level was chosen.
    audioManager.setParameters("AQ_SpokenSubtitleUiEnable=" + "Off");
    audioManager.setParameters("AQ_Ac4PrefAsocType=" + ac4PrefAsocTypeValue);
    audioManager.setParameters("AQ_AudioDescription=" + audioDescriptionValue);
  }
}
