/*
 * Adapts the update task's success and failure signals to the caller's UpdateSettingCallback; when
 * that callback is null, both outcomes are dropped.
 */
package com.amazon.tv.settings.v2.tv.preferences.settinghandler;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.UpdateTask;

public final class SyncRecentContentCallback implements UpdateTask.Callback {
    public final SettingHandler.UpdateSettingCallback callback;

    public SyncRecentContentCallback(SettingHandler.UpdateSettingCallback callback) {
        this.callback = callback;
    }

    /**
     * Called on whatever thread runs the task, here the executor thread.
     */
    public final void onExecuteSuccess() {
        if (this.callback != null) {
            this.callback.onUpdateSuccess();
        }
    }

    public final void onExecuteFailed() {
        if (this.callback != null) {
            this.callback.onUpdateFailed();
        }
    }
}
