/*
 * Queued request that fetches the cookies of one app from the token storage's cookie manager,
 * without needing authentication, and hands the returned Bundle to the queue's Callback. A guard
 * check runs first; a MAPCallbackErrorException from it or from the fetch is reported through
 * onError instead.
 */
package com.amazon.identity.auth.device.token;

import android.os.Bundle;

import com.amazon.identity.auth.device.ActorCallback;
import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;

public final class GetCookiesRequest implements TokenRequestQueue.Request {

    public final TokenStorage tokenManager;
    public final Bundle options;
    public final ActorCallback callback;
    public final String appId;
    public final String packageName;

    public GetCookiesRequest(final TokenStorage tokenManager, final String packageName, final String appId, final Bundle options, final ActorCallback callback) {

        this.tokenManager = tokenManager;
        this.packageName = packageName;
        this.appId = appId;
        this.options = options;
        this.callback = callback;
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    @Override
    public String getName() {
        // The name is keyed by app id, so "app1" gives "GetCookies:app1".
        return "GetCookies:" + this.appId;
    }

    @Override
    public void execute(final Callback callback) {
        final String packageName = this.packageName;
        final String appId = this.appId;
        final Bundle options = this.options;
        // The execute parameter shadows the callback field, so the field's ActorCallback is copied
        // to a local and passed on beside the result callback.
        final ActorCallback actorCallback = this.callback;

        try {
            tokenManager.requestGuard.check();
            callback.onSuccess(tokenManager.cookieManager.getCookies(packageName, appId, options, actorCallback));
        } catch (MAPCallbackErrorException e) {
            callback.onError(e.getErrorBundle());
        }
    }

}
