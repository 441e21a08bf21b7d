/*
 * Queued request that upgrades a refresh token and is marked as needing authentication. The token
 * type is read from options; only the OAuth refresh token type is handed to the OAuth token
 * manager, which gets both the queue's Callback and the ActorCallback. Any other type, including a
 * missing one, is answered with FEATURE_NOT_IMPLEMENTED.
 */
package com.amazon.identity.auth.device.token;

import android.os.Bundle;

import com.amazon.identity.auth.device.ActorCallback;
import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPError;
import com.amazon.identity.auth.device.api.MAPErrorCallbackHelper;

public final class UpgradeTokenRequest implements TokenRequestQueue.Request {

    public final TokenStorage tokenManager;
    public final Bundle options;
    public final String refreshToken;
    public final ActorCallback callback;
    public final String appId;
    public final String packageName;

    public UpgradeTokenRequest(final Bundle options, final ActorCallback callback, final TokenStorage tokenManager, final String packageName, final String appId, final String refreshToken) {

        this.tokenManager = tokenManager;
        this.packageName = packageName;
        this.appId = appId;
        this.options = options;
        this.refreshToken = refreshToken;
        this.callback = callback;
    }

    @Override
    public String getName() {
        // A fixed name, unlike the cookie requests, which append an identifier.
        return "UpgradeToken";
    }

    @Override
    public boolean requiresAuth() {
        // This is the only request in these files that returns true.
        return true;
    }

    @Override
    public void execute(final Callback callback) {
        final String packageName = this.packageName;
        final String appId = this.appId;
        // This is null when options has no "key_token_type" entry.
        final String tokenType = this.options.getString("key_token_type");
        final String refreshToken = this.refreshToken;
        // The execute parameter shadows the callback field, so the field's ActorCallback is held
        // in a local for the delegation.
        final ActorCallback actorCallback = this.callback;
        final Bundle options = this.options;

        try {
            // Calling equals on the constant keeps a null type from throwing and sends it to the
            // unsupported branch.
            if ("token_type_oauth_refresh_token".equals(tokenType)) {
                tokenManager.oauthTokenManager.upgradeRefreshToken(options, callback, actorCallback, packageName, appId, refreshToken);
            } else {
                Logger.error("TokenManagementLogic", "Upgrade non OAuth refresh token is not supported.");
                MAPErrorCallbackHelper.onError(callback, MAPError.CommonError.FEATURE_NOT_IMPLEMENTED);
            }
        } catch (OAuthTokenManager.OAuthTokenManagerException e) {
            // An OAuthTokenManagerException becomes an error callback carrying the exception's
            // error and message, and nothing is rethrown.
            MAPErrorCallbackHelper.onError(callback, e.mError, e.mErrorMessage);
        }
    }
}
