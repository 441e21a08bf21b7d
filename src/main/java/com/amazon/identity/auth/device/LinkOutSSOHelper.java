/*
 * Turns a pushed authorization response into the sign-in step of a link-out flow, and builds auth
 * portal requests. handleLinkOutResponse parses the JSON, then does one of three things. It
 * returns the authorization URL for an in-app browser, opens the URL in an external browser, or
 * reports an error. Every failure goes through reportLinkOutError to the same callback.
 * createAuthPortalRequest reads the device secret and token from the SsoDeviceInfo built in the
 * constructor, and the portal host from EnvironmentUtils.
 */
package com.amazon.identity.auth.device;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.startup.R$string;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.env.EnvironmentUtils;
import com.amazon.identity.auth.device.token.OAuthTokenManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class LinkOutSSOHelper {
    public final AppContext context;
    public final OAuthTokenManager oauthTokenManager;
    public final SsoDeviceInfo sessionManager;

    public LinkOutSSOHelper(AppContext appContext) {
        this.context = appContext;
        new MAPAccountManager(appContext);
        this.oauthTokenManager = new OAuthTokenManager(appContext);
        this.sessionManager = new SsoDeviceInfo(appContext);
    }

    /**
     * Logs the message and passes the error bundle to callback.onError. Each caller returns
     * straight after, so onSuccess is never called as well.
     */
    public static void reportLinkOutError(String error, String errorMessage, Callback callback) {
        Bundle bundle = R$string.a("error", error, "errorMessage", errorMessage);
        Logger.logError("LinkOutSSOHelper", errorMessage);
        callback.onError(bundle);
    }

    public static void handleLinkOutResponse(LinkOutSSOHelper linkOutSSOHelper, JSONObject response, MAPAccountManager.LinkOutSSOBrowserOpenMode browserOpenMode, Callback callback) {
        String errorMessage;
        linkOutSSOHelper.getClass();
        try {
            PushedAuthorizationResponse pushedAuthorizationResponse = new PushedAuthorizationResponse(response);
            String requestUri = pushedAuthorizationResponse.requestUri;
            Exception error = pushedAuthorizationResponse.error;
            // An empty errorMessage means success. A null error with a non-empty requestUri gives
            // "". A null error with an empty requestUri still fails, with "Failed to get
            // authorization URL: null".
            if (error == null && !TextUtils.isEmpty(requestUri)) {
                errorMessage = "";
            } else {
                errorMessage = "Failed to get authorization URL: " + error;
            }
            if (!TextUtils.isEmpty(errorMessage)) {
                reportLinkOutError("INTERNAL_SERVICE_ERROR", errorMessage, callback);
                return;
            }
            String authorizationUrl = pushedAuthorizationResponse.requestUri;
            if (TextUtils.isEmpty(authorizationUrl)) {
                reportLinkOutError("INVALID_RESPONSE_FROM_SERVER", "Empty authorization URL received", callback);
                return;
            }
            // The bundle carries the URL only for CLIENT_OWNED_IN_APP_BROWSER, so the caller opens
            // it itself. In other modes, success arrives with an empty bundle.
            Bundle bundle = new Bundle();
            if (browserOpenMode == MAPAccountManager.LinkOutSSOBrowserOpenMode.CLIENT_OWNED_IN_APP_BROWSER) {
                bundle.putString("AUTHENTICATED_SIGN_IN_URL", authorizationUrl);
            }
            // Success is signalled only after any external browser has been launched.
            if (browserOpenMode == MAPAccountManager.LinkOutSSOBrowserOpenMode.DEFAULT_EXTERNAL_BROWSER) {
                Intent addFlags = new Intent("android.intent.action.VIEW", Uri.parse(authorizationUrl)).addFlags(268435456);
                try {
                    linkOutSSOHelper.context.startActivity(addFlags);
                } catch (ActivityNotFoundException e) {
                    reportLinkOutError("INTERNAL_SERVICE_ERROR", "No app found to open authorization URL: " + e.getMessage(), callback);
                    return;
                }
            }
            callback.onSuccess(bundle);
        } catch (JSONException e) {
            reportLinkOutError("PARSING_RESPONSE_ERROR", "Failed to parse response: " + e.getMessage(), callback);
        }
    }

    /**
     * The four strings go to AuthPortalRequest in the same order. IOException and JSONException
     * from this call propagate to the caller.
     */
    public static AuthResponse.ActorResponseStatus createAuthPortalRequest(LinkOutSSOHelper linkOutSSOHelper, String first, String second, String third, String fourth, Bundle bundle, ActorCallback actorCallback) throws IOException, JSONException {
        return new AuthPortalRequest(linkOutSSOHelper.context, first, second, third, fourth, linkOutSSOHelper.sessionManager.getSecret(), linkOutSSOHelper.sessionManager.getToken(), EnvironmentUtils.sInstance.getAuthPortalHost(bundle)).execute(actorCallback);
    }
}
