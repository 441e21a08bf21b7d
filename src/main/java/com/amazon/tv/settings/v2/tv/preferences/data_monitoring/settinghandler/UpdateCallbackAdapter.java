/*
 * Turns the update task's execute-success and execute-failure signals into the setting handler's
 * update-success and update-failed callbacks, so the caller of updateSettingAsync learns the
 * outcome.
 */
package com.amazon.tv.settings.v2.tv.preferences.data_monitoring.settinghandler;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.UpdateTask;

public final class UpdateCallbackAdapter implements UpdateTask.Callback {
    public final SettingHandler.UpdateSettingCallback callback;

    public UpdateCallbackAdapter(SettingHandler.UpdateSettingCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onExecuteSuccess() {
        // A null callback is accepted, and the outcome is then dropped without error.
        if (this.callback != null) {
            this.callback.onUpdateSuccess();
        }
    }

    @Override
    public void onExecuteFailed() {
        if (this.callback != null) {
            this.callback.onUpdateFailed();
        }
    }
}
