/*
 * Queued request that fetches cookies for one named actor of an app from the token storage's
 * cookie manager and passes the result to the queue's Callback. It is marked as not needing
 * authentication. A guard check runs before the fetch, and an error from either step goes to
 * onError.
 */
package com.amazon.identity.auth.device.token;

import android.os.Bundle;

import com.amazon.identity.auth.device.ActorCallback;
import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;

public final class GetActorCookiesRequest implements TokenRequestQueue.Request {

    public final TokenStorage tokenManager;
    public final Bundle options;
    public final String actorName;
    public final ActorCallback callback;
    public final String appId;
    public final String packageName;

    public GetActorCookiesRequest(final Bundle options, final ActorCallback callback, final TokenStorage tokenStorage, final String packageName, final String appId, final String actorName) {

        this.tokenManager = tokenStorage;
        this.packageName = packageName;
        this.appId = appId;
        this.actorName = actorName;
        this.options = options;
        this.callback = callback;
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    @Override
    public String getName() {
        // The name embeds the actor, so an actor "a1" gives "GetActorCookies:a1".
        return "GetActorCookies:" + this.actorName;
    }

    @Override
    public void execute(final Callback callback) {
        final String packageName = this.packageName;
        final String appId = this.appId;
        final String actorName = this.actorName;
        final Bundle options = this.options;
        // The execute parameter shadows the callback field, so the field's ActorCallback is read
        // into its own local and the parameter stays the result callback.
        final ActorCallback actorCallback = this.callback;

        try {
            // If this throws MAPCallbackErrorException, getActorCookies is never called.
            tokenManager.requestGuard.check();
            callback.onSuccess(tokenManager.cookieManager.getActorCookies(packageName, appId, actorName, options, actorCallback));
        } catch (MAPCallbackErrorException e) {
            // Only MAPCallbackErrorException is caught, and its error bundle becomes the onError
            // payload; other exceptions propagate out of execute.
            callback.onError(e.getErrorBundle());
        }
    }
}
