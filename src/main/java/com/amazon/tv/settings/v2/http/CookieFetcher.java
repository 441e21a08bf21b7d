/*
 * Fetches the current account's authentication cookies for one configured host through the
 * identity library's TokenManagement and reports them to a caller's Callback. The constructor
 * builds the account manager, token manager and resource lookup once. getCookies reads the host
 * name from resources, asks for cookies without forcing a refresh, and turns the library callback
 * into onSuccess with the cookie array or into onFailure.
 */
package com.amazon.tv.settings.v2.http;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.amazon.tv.settings.v2.util.Callback;
import com.amazon.tv.util.ResourceMgr;

public final class CookieFetcher {

    public final MAPAccountManager mAccountManager;
    public final TokenManagement mTokenManagement;
    public final ResourceMgr mResourceMgr;


    public CookieFetcher(final Context context) {
        this.mAccountManager = new MAPAccountManager(context);
        this.mTokenManagement = new TokenManagement(context);
        this.mResourceMgr = ResourceMgr.getInstance(context);
    }

    public void getCookies(final Callback<String[]> callback) {
        final String authHost = mResourceMgr.getString("amazon_auth_host");

        final Bundle cookieOptions = new Bundle();
        cookieOptions.putBoolean("com.amazon.identity.auth.device.api.cookiekeys.options.forcerefresh", false);

        final String account = mAccountManager.getAccount();

        com.amazon.identity.auth.device.api.Callback cookieCallback = new com.amazon.identity.auth.device.api.Callback() {
            @Override
            public void onError(final Bundle result) {
                // The default -1 is logged when the bundle carries no error code.
                final int errorCode = result.getInt("com.amazon.dcp.sso.ErrorCode", -1);
                final String errorMessage = result.getString("com.amazon.dcp.sso.ErrorMessage");
                final String errorLog = String.format("Error fetching cookies for DirectedId %s. \nError code: %d \nError Message: %s",
                        account, errorCode, errorMessage);
                Log.e("CookieFetcher", errorLog);
                callback.onFailure();
            }

            @Override
            public void onSuccess(final Bundle result) {
                // A success bundle can still carry an error code. In that case the caller's
                // onFailure runs here and then again inside onError, so the caller gets two
                // failure calls.
                if (result.containsKey("com.amazon.dcp.sso.ErrorCode")) {
                    callback.onFailure();
                    onError(result);
                    return;
                }
                Log.i("CookieFetcher", String.format("Fetching cookies for DirectedId %s was a success!", account));
                // Bundle.getStringArray returns null when the key is absent, so the caller may
                // receive null in onSuccess.
                final String[] cookies = result.getStringArray("com.amazon.identity.auth.device.api.cookiekeys.all");
                callback.onSuccess(cookies);
            }
        };
        mTokenManagement.getCookies(account, authHost, cookieOptions, cookieCallback);

    }
}
