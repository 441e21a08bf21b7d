/*
 * Serves actor tokens from a process-wide singleton: getToken sends requests with no actor to
 * TokenManagement and the rest to getActorToken. getActorToken validates its arguments, checks
 * that the account is in LocalDataStorageV3, and reads a cached token or else asks SignInServer
 * for one with the account's refresh token, caching any token it gets. Every exit stops the
 * optional ActorCallback with the outcome first and then reports through the Callback.
 */
package com.amazon.identity.auth.device.token;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.ActorCallback;
import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPError;
import com.amazon.identity.auth.device.api.MAPErrorCallbackHelper;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.amazon.identity.auth.device.storage.LocalDataStorageV3;
import com.amazon.identity.server.SignInServer;

import java.util.HashMap;

/**
 * Tokens of an account's actors (the profiles inside an account), kept in the account's data in the
 * local store and fetched from the token server with the account's refresh token when missing. A
 * request without an actor is an account token request (TokenManagement). Results carry the token
 * under "value_key".
 */
public final class TokenStorage {
    private static TokenStorage sInstance;

    public final Context context;

    private TokenStorage(Context context) {
        this.context = context;
    }

    public static synchronized TokenStorage getInstance(Context context) {
        // Keying on the application context keeps one instance per application; a call with a
        // different context object replaces the singleton, while earlier holders keep the old one.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.context != app) {
            sInstance = new TokenStorage(app);
        }
        return sInstance;
    }

    public void getToken(String packageName, String accountId, String actorId, String tokenKey, Bundle options,
            String appId, Callback callback, ActorCallback tracer) {
        if (actorId == null) {
            new TokenManagement(context).getToken(accountId, tokenKey, options, callback);
            return;
        }
        getActorToken(packageName, accountId, actorId, tokenKey, options, appId, callback, tracer);
    }

    public void getActorToken(String packageName, String accountId, String actorId, String tokenKey, Bundle options,
            String appId, Callback callback, ActorCallback tracer) {
        LocalDataStorageV3 store = LocalDataStorageV3.getInstance(context);
        // Validation runs before the account lookup, so a null argument reports BAD_REQUEST even
        // for an unknown account.
        if (accountId == null || actorId == null || tokenKey == null) {
            fail(callback, tracer, MAPError.CommonError.BAD_REQUEST, "An account, an actor and a token key are required");
            return;
        }
        if (!store.getAllKeys().contains(accountId)) {
            fail(callback, tracer, MAPError.AccountError.ACCOUNT_NOT_FOUND, "The account is not registered on this device");
            return;
        }
        // Tokens are cached per actor and token key within the account, e.g. actor "p1" and key
        // "access" read and write "actor.token.p1.access".
        String key = "actor.token." + actorId + "." + tokenKey;
        String token = store.getValue(accountId, key);
        if (token == null) {
            // A null package name falls back to this app's own package; the refresh token is
            // passed as stored, null included.
            token = new SignInServer(context).issueAccessToken(store.getValue(accountId, MAPAccountManager.KEY_REFRESH_TOKEN),
                    packageName != null ? packageName : context.getPackageName());
            // Only a token actually issued is cached, so a failed fetch is tried again on the next
            // request.
            if (token != null) {
                HashMap<String, String> data = new HashMap<>();
                data.put(key, token);
                store.updateAccountData(accountId, data);
            }
        }
        if (token == null) {
            fail(callback, tracer, MAPError.ActorError.GET_ACTOR_ACCESS_TOKEN_FAILED, "The token server gave no actor token");
            return;
        }
        // The tracer is stopped before the callback runs, as in fail, so its timing excludes the
        // caller's handling.
        if (tracer != null) {
            tracer.setSuccess(true);
            tracer.stop();
        }
        Bundle result = new Bundle();
        result.putString("value_key", token);
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    private static void fail(Callback callback, ActorCallback tracer, MAPError error, String message) {
        if (tracer != null) {
            tracer.setSuccess(false);
            tracer.stop();
        }
        MAPErrorCallbackHelper.onError(callback, error, message);
    }
}
