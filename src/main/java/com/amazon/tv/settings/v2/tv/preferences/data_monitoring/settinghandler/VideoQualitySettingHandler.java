/*
 * Reads and writes the video quality setting for the settings framework. Updates run only
 * asynchronously: updateSettingAsync records the update mode, wraps the caller's callback and
 * queues an ExecuteTaskRunnable on the shared executor, which calls mUpdateTask on that thread.
 * The task writes option codes 201, 202 and 203 as levels 3, 2 and 1, and on success backs the
 * value up unless the mode is EASYUPGRADE. getSetting maps the stored global value back to an
 * option code and falls back to 203 on any error, while the synchronous update and the async get
 * both throw.
 */
package com.amazon.tv.settings.v2.tv.preferences.data_monitoring.settinghandler;

import amazon.speech.simclient.event.UnboxedEnums;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import androidx.work.UnboxedEnumNames;

import com.amazon.tv.settings.v2.easyupgrade.EUBackupSettingsHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerThreadFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.settinghandler.UpdateTask;
import com.amazon.tv.settings.v2.tv.VideoQualitySetting;
import com.amazon.tv.settings.v2.util.Utils;

public final class VideoQualitySettingHandler implements SettingHandler {
    public static final String TAG = Utils.getSafeTag("VideoQualitySettingHandler");
    /**
     * Shared with the task and read on the executor thread when the task runs, so it holds the
     * mode of the latest call, not the mode the queued update was made with.
     */
    public UpdateMode mUpdateMode;
    public final VideoQualitySetting mVideoQualitySetting = VideoQualitySetting.sInstance;

    @Override
    public void updateSettingAsync(Context context, Object updateValue, UpdateMode updateMode, UpdateSettingCallback callback) {
        // A non-Integer value throws ClassCastException here, on the caller's thread, before
        // anything is queued.
        Integer videoQualityValue = (Integer) updateValue;
        this.mUpdateMode = updateMode;
        UpdateCallbackAdapter taskCallback = new UpdateCallbackAdapter(callback);
        SettingHandlerThreadFactory.EXECUTOR.execute(new ExecuteTaskRunnable(this, context, videoQualityValue, taskCallback));
    }

    @Override
    public boolean updateSetting(Context context, Object updateValue, UpdateMode updateMode, Integer timeout) {
        throw new UnsupportedOperationException("Handler doesn't support synchronous update operation.");
    }

    @Override
    public void getSettingAsync(Context context, SettingHandler.GetSettingCallback callback) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation");
    }

    @Override
    public Object getSetting(Context context) {
        try {
            // getInt without a default throws when the setting is absent, and the catch below then
            // reports 203.
            int storedValue = Settings.Global.getInt(context.getApplicationContext().getContentResolver(),
                    "com.amazon.tv.settings.VIDEO_QUALITY");
            // quality levels are kept as unboxed enum values
            int level = 0;
            // Takes the first candidate whose mapped value equals the stored int; if none matches,
            // level stays 0.
            for (int candidate : UnboxedEnums.values(3)) {
                if (UnboxedEnumNames.videoQualityValue(candidate) == storedValue) {
                    level = candidate;
                    break;
                }
            }
            // The candidate's ordinal goes through getVideoQualityValue, so ordinal 2 reports 201
            // and ordinal 1 reports 202.
            return Integer.valueOf(getVideoQualityValue(UnboxedEnums.ordinal(level)));
        } catch (Throwable th) {
            Log.i(TAG, "Exception occurred while getting video quality setting.");
            // Any failure, including a missing setting, reports the same code as ordinal 0.
            return 203;
        }
    }

    /**
     * Maps a level ordinal to an option code; ordinals other than 1 and 2 give 203, the same
     * result as ordinal 0.
     */
    private int getVideoQualityValue(int levelOrdinal) {
        int videoQualityOption;
        switch (levelOrdinal) {
            case 2:
                videoQualityOption = 201;
                break;
            case 1:
                videoQualityOption = 202;
                break;
            case 0:
                videoQualityOption = 203;
                break;
            default:
                videoQualityOption = 203;
                break;
        }
        return videoQualityOption;
    }

    public final UpdateTask mUpdateTask = new UpdateTask() {
        @Override
        public void execute(Context context, Object updateValue, UpdateTask.Callback callback) {
            Integer videoQualityValue = (Integer) updateValue;
            Log.i(VideoQualitySettingHandler.TAG, "Update " + SettingKey.SET_VIDEO_QUALITY.toString() + " to " + videoQualityValue);
            boolean updateResult = true;
            // For example, 202 writes level 2 and 201 writes level 3.
            switch (videoQualityValue.intValue()) {
                case 201:
                    updateResult = VideoQualitySetting.set(3, context);
                    break;
                case 202:
                    updateResult = VideoQualitySetting.set(2, context);
                    break;
                case 203:
                    updateResult = VideoQualitySetting.set(1, context);
                    break;
                // Any other code writes nothing and reports failure.
                default:
                    updateResult = false;
                    Log.wtf(VideoQualitySettingHandler.TAG, "Unknown option selected");
                    break;
            }
            // A failed write returns before the backup, so only applied values are recorded.
            if (!updateResult) {
                callback.onExecuteFailed();
                return;
            }
            // Updates made in EASYUPGRADE mode skip the backup; every other mode stores the option
            // code as a string under setting_set_video_quality.
            if (VideoQualitySettingHandler.this.mUpdateMode != UpdateMode.EASYUPGRADE) {
                EUBackupSettingsHelper.backupSetting("setting_set_video_quality", String.valueOf(videoQualityValue), SettingKey.SET_VIDEO_QUALITY);
            }
            callback.onExecuteSuccess();
        }
    };
}
