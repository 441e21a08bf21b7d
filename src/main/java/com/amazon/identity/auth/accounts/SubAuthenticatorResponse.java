package com.amazon.identity.auth.accounts;

import android.os.Bundle;

import com.amazon.dcp.sso.ISubAuthenticatorResponse;
import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPError;

/**
 * The response binder handed to a sub-authenticator (ISubAuthenticator.getAccountRemovalAllowed):
 * its answer goes on to the callback, an error as an error bundle with the sub-authenticator's
 * code and message.
 */
public final class SubAuthenticatorResponse extends ISubAuthenticatorResponse.Stub {
    private final Callback callback;

    public SubAuthenticatorResponse(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(Bundle result) {
        callback.onSuccess(result != null ? result : new Bundle());
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Bundle error = new Bundle();
        error.putInt(MAPError.KEY_SSO_ERROR_CODE, errorCode);
        error.putString(MAPError.KEY_SSO_ERROR_MESSAGE, errorMessage);
        callback.onError(error);
    }
}
