/*
 * Starts a token upgrade by passing the request to a TokenRequestHandler's exchangeToken, with the
 * handler created lazily from the context on first use.
 */
package com.amazon.identity.auth.device;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.token.TokenUpgradeOptions;

public final class TokenUpgrader {
    public final Context context;
    public TokenRequestHandler tokenService;

    public TokenUpgrader(Context context) {
        this.context = context;
    }

    public final void upgradeToken(String mapAppId, String childId, Bundle result, Callback cb, TokenUpgradeOptions headers) {
        ActorCallback generator = new ActorCallback("TokenManagement:UpgradeToken");
        TokenRequestHandler handler;
        // The lock makes concurrent first calls create and share a single handler, while the
        // exchange call itself runs outside the lock.
        synchronized (this) {
            if (this.tokenService == null) {
                this.tokenService = TokenHandlerFactory.get(this.context);
            }
            handler = this.tokenService;
        }
        // The caller's callback is wrapped in an AuthContext with an UNRECOGNIZED default
        // registration error, and the ActorCallback goes both there and in the last argument. The
        // returned ResponseCallback is discarded.
        handler.exchangeToken(mapAppId, childId, result, new AuthContext(cb, MAPAccountManager.RegistrationError.UNRECOGNIZED, null, generator, headers, false), headers, generator);
    }
}
