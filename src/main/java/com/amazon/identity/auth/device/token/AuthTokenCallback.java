package com.amazon.identity.auth.device.token;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPError;
import com.amazon.identity.auth.device.api.MAPErrorCallbackHelper;

/**
 * Hands the result of an AccountManager auth token request on to a Callback: the token under
 * "value_key", or an error bundle when the request failed.
 */
public final class AuthTokenCallback implements AccountManagerCallback<Bundle> {
    private final Callback callback;

    public AuthTokenCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        try {
            Bundle result = future.getResult();
            Bundle out = new Bundle();
            out.putString("value_key", result.getString(android.accounts.AccountManager.KEY_AUTHTOKEN));
            callback.onSuccess(out);
        } catch (Exception e) {
            MAPErrorCallbackHelper.onError(callback, MAPError.TokenError.TOKEN_NOT_AVAILABLE, e.getMessage());
        }
    }
}
