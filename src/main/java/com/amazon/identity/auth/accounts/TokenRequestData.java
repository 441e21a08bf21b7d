/*
 * Bundles the inputs of one token request (host handler, interactive flag, app id, account,
 * scopes, options and callback) into one object whose fields are each assigned once by the
 * constructor.
 */
package com.amazon.identity.auth.accounts;

import android.accounts.Account;
import android.os.Bundle;

import com.amazon.identity.auth.device.api.Callback;

import java.util.HashSet;

public final class TokenRequestData implements AccountTokenManager.Listener {

    public final String appId;
    public final Bundle options;
    public final HashSet scopes;
    public final Account account;
    public final boolean interactive;
    public final Callback callback;
    public final AccountHandler host;

    /**
     * Keeps each argument by reference without copying, so later changes to the passed Bundle or
     * HashSet stay visible through this object.
     */
    public TokenRequestData(final AccountHandler host, final boolean interactive, final String appId,
            final Account account, final HashSet scopes, final Bundle options, final Callback callback) {

        this.host = host;
        this.interactive = interactive;
        this.appId = appId;
        this.account = account;
        this.scopes = scopes;
        this.options = options;
        this.callback = callback;
    }
}
