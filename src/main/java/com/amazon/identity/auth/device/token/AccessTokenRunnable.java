/*
 * Runnable that asks the token storage for an access token on behalf of the stored package name,
 * using a key derived from the session config.
 */
package com.amazon.identity.auth.device.token;

import android.os.Bundle;

import com.amazon.identity.auth.device.ActorCallback;
import com.amazon.identity.auth.device.AppSessionConfig;
import com.amazon.identity.auth.device.api.TokenKeys;

public final class AccessTokenRunnable implements Runnable {

    public final TokenStorage tokenManager;
    public final ActorCallback callback;
    public final AppSessionConfig accountInfo;
    public final String packageName;

    public AccessTokenRunnable(final TokenStorage tokenManager, final String packageName, final AppSessionConfig accountInfo, final ActorCallback callback) {

        this.tokenManager = tokenManager;
        this.packageName = packageName;
        this.accountInfo = accountInfo;
        this.callback = callback;
    }

    @Override
    public void run() {
        // An empty options Bundle is passed, and the key comes from the config's packageName cast
        // to String, not from the packageName field, so the two may name different packages.
        tokenManager.getToken(packageName,
                TokenKeys.getAccessTokenKeyForPackage((String) accountInfo.packageName),
                new Bundle(),
                new EmptyCallback(),
                callback);
    }
}
