/*
 * Serves tokens and cookies for accounts in the local store. When the cached copy will not do, it
 * fetches a new one from SignInServer with the account's stored refresh token and writes it back
 * through updateAccountData. getToken stores each access token with ".issued" and ".expires"
 * timestamps, which isFresh reads on the next call to decide whether the token can be reused.
 * getCookies keeps each host's cookies as a JSON array string. Both methods check their input,
 * then check that the account exists, and report one outcome through the returned future before
 * returning.
 */
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.ResponseCallback;

import com.amazon.identity.auth.device.storage.LocalDataStorageV3;
import com.amazon.identity.server.SignInServer;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;

/**
 * Access tokens and cookies of a registered account. Both are kept in the account's data in the
 * local store; a missing (or, with the TTL option, too old) access token and missing cookies are
 * fetched from the token server with the account's refresh token. Requests run on the calling
 * thread and report before they return.
 */
public class TokenManagement {
    /** Result key of getToken: the token. */
    public static final String KEY_VALUE = "value_key";
    static final String OPTION_FORCE_REFRESH = "com.amazon.identity.auth.device.api.cookiekeys.options.forcerefresh";
    static final String KEY_ALL_COOKIES = "com.amazon.identity.auth.device.api.cookiekeys.all";
    private static final String COOKIE_PREFIX = "cookie.";

    private final Context mContext;

    public TokenManagement(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The token stored under the key for the account, under KEY_VALUE. Access token keys (see
     * TokenKeys) are renewed from the server when missing, expired, or older than the
     * TokenKeys.Options.OAuthAccessTokenTTLInMilliSec option.
     */
    public MAPFuture<Bundle> getToken(String account, String tokenKey, Bundle options, Callback callback) {
        ResponseCallback future = new ResponseCallback(callback);
        LocalDataStorageV3 store = LocalDataStorageV3.getInstance(mContext);
        if (account == null || tokenKey == null) {
            MAPErrorCallbackHelper.onError(future, MAPError.CommonError.BAD_REQUEST, "An account and a token key are required");
            return future;
        }
        // Membership is checked against the store's keys, so an account removed by
        // deregisterAccount gets ACCOUNT_NOT_FOUND and no server call is made.
        if (!store.getAllKeys().contains(account)) {
            MAPErrorCallbackHelper.onError(future, MAPError.AccountError.ACCOUNT_NOT_FOUND, "The account is not registered on this device");
            return future;
        }
        // Only access token keys can be renewed. The bare ACCESS_TOKEN key means the caller's own
        // package and a prefixed key names its package. Any other key gives null, so its value is
        // only read from the store.
        String packageName = TokenKeys.ACCESS_TOKEN.equals(tokenKey)
                ? mContext.getPackageName() : TokenKeys.getPackageForAccessTokenKey(tokenKey);
        String token = store.getValue(account, tokenKey);
        // The stored token is kept only when isFresh says so; for a key that is not an access
        // token key, the stored value, possibly null, is used as it is.
        if (packageName != null && !isFresh(store, account, tokenKey, options)) {
            long now = System.currentTimeMillis();
            // A null answer replaces the stored token too, so a failed renewal reports
            // TOKEN_NOT_AVAILABLE instead of returning the stale token, and the stored entries
            // stay unchanged.
            token = new SignInServer(mContext).issueAccessToken(store.getValue(account, MAPAccountManager.KEY_REFRESH_TOKEN), packageName);
            if (token != null) {
                HashMap<String, String> data = new HashMap<>();
                data.put(tokenKey, token);
                // Stored as decimal millisecond strings that isFresh parses back; the expiry is
                // the time before the call plus the server's fixed token lifetime.
                data.put(tokenKey + ".issued", Long.toString(now));
                data.put(tokenKey + ".expires", Long.toString(now + SignInServer.ACCESS_TOKEN_LIFETIME_MS));
                store.updateAccountData(account, data);
            }
        }
        if (token == null) {
            MAPErrorCallbackHelper.onError(future, MAPError.TokenError.TOKEN_NOT_AVAILABLE, "No token " + tokenKey + " for the account");
            return future;
        }
        Bundle result = new Bundle();
        result.putString(KEY_VALUE, token);
        future.onSuccess(result);
        return future;
    }

    /**
     * True only when the token and both timestamps are stored, the expiry is still ahead, and, if
     * a non-negative TTL option is given, the token is younger than that TTL. For example, with
     * issued 1000, expires 5000, now 3000 and TTL 1500, the age is 2000, which is not under 1500,
     * so the token is renewed; without the option the same token is reused. A missing option reads
     * as -1, which turns off the age check.
     */
    private static boolean isFresh(LocalDataStorageV3 store, String account, String tokenKey, Bundle options) {
        String issued = store.getValue(account, tokenKey + ".issued");
        String expires = store.getValue(account, tokenKey + ".expires");
        if (store.getValue(account, tokenKey) == null || issued == null || expires == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (now >= Long.parseLong(expires)) {
            return false;
        }
        long ttl = options == null ? -1L : options.getLong(TokenKeys.Options.OAuthAccessTokenTTLInMilliSec, -1L);
        return ttl < 0 || now - Long.parseLong(issued) < ttl;
    }

    /**
     * The account's cookies for a host, as an array under the "cookiekeys.all" key. Stored cookies
     * are reused unless the "cookiekeys.options.forcerefresh" option is set.
     */
    public MAPFuture<Bundle> getCookies(String account, String domain, Bundle options, Callback callback) {
        ResponseCallback future = new ResponseCallback(callback);
        LocalDataStorageV3 store = LocalDataStorageV3.getInstance(mContext);
        if (account == null || domain == null || domain.isEmpty()) {
            MAPErrorCallbackHelper.onError(future, MAPError.CommonError.BAD_REQUEST, "An account and a domain are required");
            return future;
        }
        if (!store.getAllKeys().contains(account)) {
            MAPErrorCallbackHelper.onError(future, MAPError.AccountError.ACCOUNT_NOT_FOUND, "The account is not registered on this device");
            return future;
        }
        // Each host gets its own entry, e.g. the domain "example.com" is stored under
        // "cookie.example.com".
        String key = COOKIE_PREFIX + domain;
        String[] cookies = null;
        boolean forceRefresh = options != null && options.getBoolean(OPTION_FORCE_REFRESH, false);
        String stored = store.getValue(account, key);
        // A stored value that does not parse as a JSON array counts as missing and is fetched
        // again; a stored empty array yields an empty result without a server call.
        if (stored != null && !forceRefresh) {
            try {
                JSONArray array = new JSONArray(stored);
                cookies = new String[array.length()];
                for (int i = 0; i < cookies.length; i++) {
                    cookies[i] = array.getString(i);
                }
            } catch (JSONException e) {
                cookies = null;
            }
        }
        if (cookies == null) {
            // When the answer is null nothing is stored, so any previously stored value stays in
            // place.
            cookies = new SignInServer(mContext).issueCookies(store.getValue(account, MAPAccountManager.KEY_REFRESH_TOKEN), domain);
            if (cookies != null) {
                HashMap<String, String> data = new HashMap<>();
                JSONArray array = new JSONArray();
                for (String cookie : cookies) {
                    array.put(cookie);
                }
                data.put(key, array.toString());
                store.updateAccountData(account, data);
            }
        }
        if (cookies == null) {
            MAPErrorCallbackHelper.onError(future, MAPError.TokenError.COOKIES_NOT_AVAILABLE, "No cookies for " + domain);
            return future;
        }
        Bundle result = new Bundle();
        result.putStringArray(KEY_ALL_COOKIES, cookies);
        future.onSuccess(result);
        return future;
    }
}
