/*
 * Stores the spoken subtitles flag as an integer under accessibility_spoken_subtitles_enabled in
 * the secure settings database, going through SecureSettingsHelper. getSetting reads the flag on
 * the calling thread. updateSettingAsync wraps the write in an UpdateTask, runs it on
 * SettingHandlerThreadFactory.EXECUTOR and relays the task's outcome to the caller's
 * UpdateSettingCallback through an adapter. The async get and synchronous update variants always
 * throw UnsupportedOperationException.
 */
package com.amazon.tv.settings.v2.tv.accessibility.settinghandler;

import android.content.Context;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerThreadFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.settinghandler.UpdateTask;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;

import lombok.NonNull;

public final class SpokenSubtitlesSettingHandler implements SettingHandler<Integer> {
    public static final String TAG = Utils.getSafeTag("SpokenSubtitlesSettingHandler");

    /**
     * Builds a new helper on every call, so nothing is cached between a read and a later write;
     * both paths share this one construction point.
     */
    public SecureSettingsHelper getSecureSettingHelper(@NonNull Context context) {
        return new SecureSettingsHelper(context);
    }

    @Override
    public void getSettingAsync(@NonNull Context context, @NonNull GetSettingCallback callback) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation.");
    }

    @Override
    @NonNull
    public Integer getSetting(@NonNull Context context) {
        // Passes 0 as the fallback, so a missing key reads as 0.
        return getSecureSettingHelper(context).readIntFromSettingsDb(0,
                "accessibility_spoken_subtitles_enabled");
    }

    @Override
    public boolean updateSetting(@NonNull Context context, Integer settingValue,
                                 @NonNull UpdateMode updateMode, Integer timerInMinutes) {
        throw new UnsupportedOperationException("Handler doesn't support synchronous update "
                + "operation.");
    }

    @Override
    public void updateSettingAsync(@NonNull Context context, @NonNull Integer settingValue,
                                   @NonNull UpdateMode updateMode, UpdateSettingCallback callback) {
        SLog.i(TAG, "Update " + SettingKey.SPOKEN_SUBTITLES.toString() + " to " + settingValue);

        // Adapts UpdateTask results to the caller's callback. The null checks let a caller pass no
        // callback and still have the write run.
        UpdateTask.Callback updateTaskCallback = new UpdateTask.Callback() {

            @Override
            public void onExecuteSuccess() {
                if (callback != null) {
                    callback.onUpdateSuccess();
                }
            }

            @Override
            public void onExecuteFailed() {
                if (callback != null) {
                    callback.onUpdateFailed();
                }
            }
        };

        UpdateTask<Integer> updateTask = new UpdateTask<Integer>() {

            @Override
            public void execute(@NonNull Context context, @NonNull Integer settingValue,
                         @NonNull Callback callback) {
                // The boolean returned by putInt alone decides between success and failure. There
                // is no catch here, so a throw from the helper reaches the executor and neither
                // callback fires.
                if (getSecureSettingHelper(context).putInt(settingValue,
                        "accessibility_spoken_subtitles_enabled")) {
                    callback.onExecuteSuccess();
                } else {
                    callback.onExecuteFailed();
                }
            }
        };
        // This method returns before the write happens. The callback runs later on the executor's
        // thread, so callers that need the main thread must post back to it themselves.
        SettingHandlerThreadFactory.EXECUTOR.execute(
                () -> updateTask.execute(context, settingValue, updateTaskCallback));
    }
}
