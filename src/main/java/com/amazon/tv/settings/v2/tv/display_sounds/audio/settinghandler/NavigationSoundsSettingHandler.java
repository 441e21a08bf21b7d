/*
 * Turns navigation sounds on or off by writing the system SOUND_EFFECTS_ENABLED setting, and reads
 * that same setting back. Only the async update is supported. It wraps the caller's callback in an
 * UpdateTask.Callback, then runs mUpdateTask on the shared executor. The task skips the system
 * write when HomeAudioManager reports a home theater tuple, and it saves the value to the profile
 * settings unless the update is a profile switch.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.audio.settinghandler;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.amazon.tv.settings.v2.profiles.ProfileSettingHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerThreadFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.settinghandler.UpdateTask;
import com.amazon.tv.settings.v2.tv.display_sounds.HomeAudioManager;
import com.amazon.tv.settings.v2.util.Utils;

/**
 * This controls Navigation Sounds Setting handler.
 */
public final class NavigationSoundsSettingHandler implements SettingHandler {
    public static final String TAG =
            Utils.getSafeTag(NavigationSoundsSettingHandler.class.getSimpleName());
    /**
     * Set before each run and read by mUpdateTask, because UpdateTask.execute has no parameter
     * that carries the mode.
     */
    public UpdateMode mUpdateMode;

    @Override
    public void updateSettingAsync(Context context, Object newValue, UpdateMode updateMode,
            UpdateSettingCallback callback) {
        Integer safeValue = (Integer) newValue;
        UpdateTask.Callback taskCallback = new UpdateTask.Callback() {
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
        // The update runs on the shared executor; mUpdateMode is set together with the task run,
        // so each task reads its own call's mode.
        SettingHandlerThreadFactory.EXECUTOR.execute(() -> {
            // Locking on mUpdateTask makes the mode assignment and the task run a single unit, so
            // one queued update cannot overwrite mUpdateMode while another task is still reading
            // it.
            synchronized (mUpdateTask) {
                mUpdateMode = updateMode;
                mUpdateTask.execute(context, safeValue, taskCallback);
            }
        });
    }

    @Override
    public void getSettingAsync(Context context, GetSettingCallback getSettingCallback) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation");
    }

    @Override
    public boolean updateSetting(Context context, Object newValue, UpdateMode updateMode, Integer timeout) {
        Integer safeValue = (Integer) newValue;
        throw new UnsupportedOperationException("Handler doesn't support synchronous update operation.");
    }

    @Override
    public Object getSetting(Context context) {
        // Falls back to 1 when the system setting has never been written.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.SOUND_EFFECTS_ENABLED, 1);
    }

    /**
     * Update Navigation Sounds Setting.
     */
    public final UpdateTask mUpdateTask = new UpdateTask() {
        @Override
        public void execute(Context context, Object _newValue, Callback callback) {
            final Integer newValue = (Integer) _newValue;
            Log.i(TAG, "Update " + SettingKey.NAVIGATION_SOUNDS.toString() + " to " + newValue);
            // In home theater mode the write is skipped, but success is still reported and the
            // profile value is still saved.
            if (!new HomeAudioManager(context).isHomeTheaterTuple()) {
                final boolean result = Settings.System.putInt(
                        context.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED,
                        newValue);
                if (!result) {
                    // Returns before the profile is touched, so a failed system write is never
                    // saved as a profile value.
                    callback.onExecuteFailed();
                    return;
                }
            } else {
                Log.i(TAG, "Device in Home Theatre mode; skipping navigation sounds update");
            }
            // The success callback runs before the profile insert, so the caller can be told of
            // success before the value has been saved.
            callback.onExecuteSuccess();
            if (mUpdateMode != UpdateMode.PROFILE_SWITCH) {
                ProfileSettingHelper.insertProfileSetting(SettingKey.NAVIGATION_SOUNDS.name(),
                        newValue.toString());
            }
        }
    };
}
