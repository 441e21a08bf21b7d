package com.amazon.identity.auth.device;

import android.accounts.IAccountAuthenticatorResponse$Stub;

import com.amazon.identity.auth.device.api.Callback;

public final class AccountAuthenticatorResponseAdapter extends IAccountAuthenticatorResponse$Stub {
    public final Callback callback;

    /**
     * The auth context is stored as the Callback that receives account authenticator results.
     */
    public AccountAuthenticatorResponseAdapter(AuthContext authContext) {
        this.callback = authContext;
    }
}
