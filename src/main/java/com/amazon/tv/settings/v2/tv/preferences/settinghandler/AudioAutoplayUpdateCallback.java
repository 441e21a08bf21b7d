/*
 * Adapts the update task's two outcomes to the setting handler callback, mapping execute success
 * and failure to update success and failure.
 */
package com.amazon.tv.settings.v2.tv.preferences.settinghandler;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.UpdateTask;

/**
 * Forwards the audio autoplay update task result to the setting update callback.
 */
public final class AudioAutoplayUpdateCallback implements UpdateTask.Callback {
    private final SettingHandler.UpdateSettingCallback callback;
    public AudioAutoplayUpdateCallback(SettingHandler.UpdateSettingCallback callback) {
        this.callback = callback;
    }
    @Override
    public void onExecuteFailed() {
        // The caller may pass a null callback; the outcome is then dropped.
        if (callback != null) {
            callback.onUpdateFailed();
        }
    }

    @Override
    public void onExecuteSuccess() {
        if (callback != null) {
            callback.onUpdateSuccess();
        }
    }
}
