package com.amazon.identity.auth.device;

import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticatorResponse;
import android.os.Bundle;

import com.amazon.identity.auth.device.api.Callback;

public final class AccountAuthenticatorResponseAdapter extends IAccountAuthenticatorResponse.Stub {
    public final Callback callback;

    /**
     * The auth context is stored as the Callback that receives account authenticator results.
     */
    public AccountAuthenticatorResponseAdapter(AuthContext authContext) {
        this.callback = authContext;
    }

    @Override
    public final void onResult(Bundle result) {
        this.callback.onSuccess(result);
    }

    /** The authenticator goes on with the request and answers later through onResult or onError. */
    @Override
    public final void onRequestContinued() {
    }

    /** The authenticator's error code and message go to the callback under AccountManager's keys. */
    @Override
    public final void onError(int errorCode, String errorMessage) {
        Bundle bundle = new Bundle();
        bundle.putInt(AccountManager.KEY_ERROR_CODE, errorCode);
        bundle.putString(AccountManager.KEY_ERROR_MESSAGE, errorMessage);
        this.callback.onError(bundle);
    }
}
