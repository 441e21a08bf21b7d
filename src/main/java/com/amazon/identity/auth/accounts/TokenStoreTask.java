/*
 * Saves a token on whatever thread runs this task, then tells a remote caller that the save
 * finished. The store call always comes first. The success reply is sent only after it, and only
 * when a response object was supplied.
 */
package com.amazon.identity.auth.accounts;

import android.os.Bundle;
import android.os.RemoteException;

import com.amazon.dcp.sso.ISubAuthenticatorResponse;
import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.auth.device.AuthRequestParams;

public final class TokenStoreTask implements Runnable {

    public final TokenStore handler;
    public final AuthRequestParams account;
    public final String packageName;
    public final String token;
    public final ISubAuthenticatorResponse response;

    public TokenStoreTask(final TokenStore store, final AuthRequestParams account, final String packageName,
            final String token, final ISubAuthenticatorResponse response) {
        this.handler = store;
        this.account = account;
        this.packageName = packageName;
        this.token = token;
        this.response = response;
    }

    @Override
    public void run() {
        handler.storeTokens(account, packageName, token);

        if (response != null) {
            Logger.info("DMSSubAuthenticator", "Callback with success after storing tokens for the child app.");
            try {
                // An empty Bundle is the success signal. A RemoteException from the remote side is
                // logged and swallowed, so run() never passes it on to its executor.
                response.onResult(new Bundle());
            } catch (RemoteException e) {
                Logger.error("DMSSubAuthenticator", "Error Callback Success", e);
            }
        }
    }
}
