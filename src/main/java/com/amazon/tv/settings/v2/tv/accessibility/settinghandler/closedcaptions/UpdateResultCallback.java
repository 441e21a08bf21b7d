/*
 * Turns a SOL reply into the settings handler callback: Response.DONE reports success and every
 * other response reports failure. The callback may be null, and then the reply is dropped.
 */
package com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.sol.connector.RequestCallback;
import com.amazon.tv.sol.connector.Response;

/**
 * It is used for notifying the callback on successful or unsuccessful operation.
 */
public final class UpdateResultCallback implements RequestCallback {
    /**
     * May be null; both branches check before calling it.
     */
    public final SettingHandler.UpdateSettingCallback callback;

    public UpdateResultCallback(final SettingHandler.UpdateSettingCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResult(final Response response) {
        if (Response.DONE.equals(response)) {
            if (callback != null) {
                callback.onUpdateSuccess();
            }
        } else {
            if (callback != null) {
                callback.onUpdateFailed();
            }
        }
    }
}
