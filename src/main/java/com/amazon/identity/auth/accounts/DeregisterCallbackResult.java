/*
 * Turns the Boolean result of an account removal into a success or error call on the callback
 * passed to handleResult. Success gets an empty bundle, and failure gets an error bundle built by
 * ErrorCodeMap.
 */
package com.amazon.identity.auth.accounts;

import android.os.Bundle;

import com.amazon.identity.auth.device.AccountManagerCallbackAdapter;
import com.amazon.identity.auth.device.ErrorCodeMap;
import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPError;

public final class DeregisterCallbackResult extends AccountManagerCallbackAdapter {
    public final CentralAccountManagerCommunication mCentralAccountManagerCommunication;

    public DeregisterCallbackResult(CentralAccountManagerCommunication centralAccountManagerCommunication, Callback callback) {
        super(callback);
        this.mCentralAccountManagerCommunication = centralAccountManagerCommunication;
    }

    @Override // com.amazon.identity.auth.device.AccountManagerCallbackAdapter
    public void handleResult(Callback callback, Object result) {
        // A result that is not a Boolean makes this cast throw ClassCastException instead of
        // reaching either callback method.
        Boolean bool = (Boolean) result;
        // Null is treated like false, so a missing result is reported as a failed deregistration
        // rather than a success.
        if (bool == null || !bool.booleanValue()) {
            callback.onError(ErrorCodeMap.createErrorBundle(MAPError.AccountError.DEREGISTER_FAILED, "Deregister failed. Could not remove the account", MAPAccountManager.RegistrationError.DEREGISTER_FAILED.value(), "Could not remove the account"));
        } else {
            callback.onSuccess(new Bundle());
        }
    }
}
