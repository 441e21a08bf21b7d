/*
 * Turns an update-PIN-preference service response into either a direct actor access-token request
 * or a launch of ActorUpdatePinPreferenceActivity, and maps error responses to error bundles.
 * startUpdatePinFlow reads redirect_url through getRedirectUrl and compares it with the return-to
 * URL from the options. It then either asks tokenStore for the actor access token, or fetches
 * actor cookies and starts the activity with the options and a wrapped callback as extras.
 * handleResponse is the separate error path, choosing a MAP error from the service's error code.
 * Failures inside startUpdatePinFlow reach the caller through ResponseCallback.onError, except
 * when no activity resolves, which throws.
 */
package com.amazon.identity.auth.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.identity.auth.device.activity.ActorUpdatePinPreferenceActivity;
import com.amazon.identity.auth.device.api.MAPError;
import com.amazon.identity.auth.device.api.MAPErrorCallbackHelper;
import com.amazon.identity.auth.device.callback.RemoteCallbackWrapper;
import com.amazon.identity.auth.device.framework.AuthEndpointErrorParser;
import com.amazon.identity.auth.device.token.OAuthTokenManager;
import com.amazon.identity.auth.device.token.TokenStorage;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActorUpdatePinPreferenceHelper extends BaseActorHelper
{
    /**
     * Token storage for the context given to the constructor; used here only on the direct actor
     * access-token path.
     */
    public final TokenStorage tokenStore;
    
    public ActorUpdatePinPreferenceHelper(final OAuthTokenManager oAuthTokenManager, final Context context) {
        super(oAuthTokenManager);
        this.tokenStore = TokenStorage.getInstance(context);
    }
    
    /**
     * Reports an error response: every path ends in exactly one onError call and never a success.
     * A response without JSON becomes a PARSE_ERROR with the last flag true.
     */
    public static void handleResponse(final ResponseCallback responseCallback, final ResponseParser.ActorResponseStatus actorResponseStatus) {
        final JSONObject json = actorResponseStatus.json;
        if (json == null) {
            // no json in the response
            Logger.error("ActorUpdatePinPreferenceHelper", "No json in the response!");
            responseCallback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.PARSE_ERROR, "No json in the response!", true));
            return;
        }
        // Missing fields fall back to the defaults shown, so even an empty JSON object is reported
        // with a description.
        final String errorCode = JsonFieldReader.getStringOrDefault("error", "ParseError", json);
        final String errorDescription = JsonFieldReader.getStringOrDefault("error_description", "Service returned unknown error.", json);
        // Missing-value, invalid-token and invalid-request codes become BAD_REQUEST with the last
        // flag false; every other type becomes PARSE_ERROR with the flag true.
        switch (AuthEndpointErrorParser.AuthErrorType.getAuthErrorTypeFromCode(errorCode)) {
            case MissingValue:
            case InvalidToken:
            case InvalidRequest: {
                responseCallback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.BAD_REQUEST, errorDescription, false));
                break;
            }
            default: {
                responseCallback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.PARSE_ERROR, errorDescription, true));
                break;
            }
        }
    }
    
    /**
     * Any exception while reading the key is logged together with the response and rethrown as a
     * JSONException, so startUpdatePinFlow reports it as a PARSE_ERROR.
     */
    public final String getRedirectUrl(final JSONObject jsonObject) throws JSONException {
        try {
            return jsonObject.getString("redirect_url");
        }
        catch (Exception ex) {
            Logger.error("ActorUpdatePinPreferenceHelper", jsonObject.toString(), ex);
            throw new JSONException("Cannot get loading url from json response for update pin preference flow");
        }
    }
    
    /**
     * Preconditions: options must be non-null and hold the return-to URL, because it is both read
     * and written, and response must contain redirect_url.
     */
    public final void startUpdatePinFlow(final Context context, final String accountId, final String actorId, final ResponseCallback callback, final Bundle options, final JSONObject response, final ActorCallback actorCallback) {
        final Intent intent = IntentHelper.resolveActivityIntent(context, ActorUpdatePinPreferenceActivity.class.getName());
        if (actorCallback != null) {
            actorCallback.decorateIntent(intent);
        }
        if (intent == null) {
            // no activity can handle the intent, probably because ActorUpdatePinPreferenceActivity is not declared in the manifest
            throw new RuntimeException("No activity can handle the intent. Probably because you do not declare ActorUpdatePinPreferenceActivity in Android manifest");
        }
        try {
            final String loadUrl = getRedirectUrl(response);
            final String returnToUrl = BaseActorHelper.getReturnToUrl(options);
            final URI loadUri = UriParser.parse(loadUrl);
            final URI returnUri = UriParser.parse(BaseActorHelper.getReturnToUrl(options));
            if (loadUri != null && returnUri != null && loadUri.getHost().equals(returnUri.getHost())
                    && "/ap/maplanding".equals(loadUri.getPath())) {
                // redirect goes straight to maplanding on the return host: request the actor access token without the UI
                this.tokenStore.getToken(null, accountId, actorId, "com.amazon.dcp.sso.token.oauth.amazon.actor.access_token", null, null, new ActorAccessTokenCallback(callback), actorCallback);
                // Returning here means no activity is started and the options bundle is left
                // unchanged.
                return;
            }
            // These keys later become intent extras, so the activity reads account, actor and both
            // URLs from them; this writes into the caller's own bundle.
            options.putString("account_id", accountId);
            options.putString("load_url", loadUrl);
            options.putString("return_to_url", returnToUrl);
            options.putString("actor_id", actorId);
            ((OAuthTokenManager) tokenManager).getActorCookies(accountId, actorId, options.getString("key_sign_in_full_endpoint"), options, actorCallback);
        } catch (OAuthTokenManager.OAuthTokenManagerException e) {
            Logger.error("ActorUpdatePinPreferenceHelper", "Cannot get cookies before launching the update pin preference UI");
            // The token manager's own error code is passed through rather than a generic one.
            callback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(e.mError, "Cannot get cookies before launching the update pin preference UI", true));
            return;
        } catch (JSONException e) {
            Logger.error("ActorUpdatePinPreferenceHelper", "Cannot parse JSON response for update pin preference request");
            callback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.PARSE_ERROR, "Cannot parse JSON response for update pin preference request", true));
            return;
        }
        // Extras are attached only after the cookie request returns normally; the callback is
        // wrapped so it can be carried as an extra.
        intent.putExtras(options);
        intent.putExtra("callback", new RemoteCallbackWrapper(callback));
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs the new-task flag, which this
            // value sets.
            intent.addFlags(268435456);
        }
        context.startActivity(intent);
    }
}
