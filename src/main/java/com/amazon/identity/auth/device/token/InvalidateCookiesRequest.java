/*
 * Marks an app's cookies as invalidated by writing a TRUE flag into the "token_storage" key-value
 * store; it deletes nothing itself. Whether the write succeeded decides between onSuccess and
 * onError, and both receive the same result Bundle.
 */
package com.amazon.identity.auth.device.token;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.KeyValueStore;
import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.auth.device.api.Callback;

public final class InvalidateCookiesRequest implements TokenRequestQueue.Request {

    public final TokenStorage tokenManager;
    public final Bundle options;
    public final String appId;
    public final String packageName;

    public InvalidateCookiesRequest(final TokenStorage tokenManager, final String packageName, final String appId, final Bundle options) {

        this.tokenManager = tokenManager;
        this.packageName = packageName;
        this.appId = appId;
        this.options = options;
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    @Override
    public String getName() {
        return "invalidateCookies:" + this.appId;
    }

    @Override
    public void execute(final Callback callback) {
        final Bundle result = new Bundle();
        final Context context = tokenManager.context;
        final KeyValueStore store = new KeyValueStore(context, "token_storage");

        // Flag key is built from the calling package, the request's identifiers and the optional actor
        final StringBuilder builder = new StringBuilder("invalidate-cookies");
        builder.append(context.getPackageName());
        builder.append(packageName);
        builder.append(appId);
        // options must be non-null here. Without an actor entry nothing is appended, so the parts
        // "com.host", "com.app" and "app1" give "invalidate-cookiescom.hostcom.appapp1". The parts
        // are joined with no separators.
        if (options.containsKey("com.amazon.identity.auth.device.api.cookiekeys.invalidate.actor")) {
            builder.append(options.getString("com.amazon.identity.auth.device.api.cookiekeys.invalidate.actor"));
        }
        Logger.debug("TokenManagementLogic");

        // The boolean from put is both stored in the result under "invalidate-cookies" and used to
        // pick the callback, so a caller of onError still sees false.
        final boolean invalidated = store.put(builder.toString(), Boolean.TRUE);
        result.putBoolean("invalidate-cookies", invalidated);
        if (invalidated) {
            callback.onSuccess(result);
        } else {
            callback.onError(result);
        }
    }
}
