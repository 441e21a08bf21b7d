/*
 * Starts the actor update-phone-number flow and turns failed actor responses into MAP error
 * bundles. launchUpdatePhoneNumber takes the load URL from the response's redirect_url and the
 * return URL from the caller's bundle. If the load URL is the landing page on the return host, no
 * UI is shown: the actor access token is read from token storage and reported through an
 * ActorUpdatePhoneNumberCallback. Otherwise it adds account, actor and URLs to the bundle, calls
 * fetchToken on the OAuth token manager, then starts ActorUpdatePhoneNumberActivity. Token or
 * parse failures go to responseCallback.onError, and the activity is then not started.
 */
package com.amazon.identity.auth.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.identity.auth.device.activity.ActorUpdatePhoneNumberActivity;
import com.amazon.identity.auth.device.api.MAPError;
import com.amazon.identity.auth.device.api.MAPErrorCallbackHelper;
import com.amazon.identity.auth.device.callback.RemoteCallbackWrapper;
import com.amazon.identity.auth.device.framework.AuthEndpointErrorParser;
import com.amazon.identity.auth.device.token.OAuthTokenManager;
import com.amazon.identity.auth.device.token.TokenStorage;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActorUpdatePhoneNumberHelper extends BaseActorHelper {
    private static final String TAG = "ActorUpdatePhoneNumberHelper";
    /**
     * Taken from the shared instance for the context; used only on the landing-page path.
     */
    public final TokenStorage tokenStorage;

    public ActorUpdatePhoneNumberHelper(OAuthTokenManager oAuthTokenManager, Context context) {
        super(oAuthTokenManager);
        this.tokenStorage = TokenStorage.getInstance(context);
    }

    /**
     * A code of MissingValue, InvalidToken or InvalidRequest becomes BAD_REQUEST with the flag
     * false. Any other code becomes PARSE_ERROR with the flag true, and "error" falls back to
     * "ParseError" when absent.
     */
    public static void handleErrorResponse(ResponseCallback responseCallback, AuthResponse.ActorResponseStatus actorResponseStatus) {
        JSONObject response = actorResponseStatus.json;
        // Without a JSON body there is no code to classify, so the result is a PARSE_ERROR.
        if (response == null) {
            Logger.error(TAG, "No json in the response!");
            responseCallback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.PARSE_ERROR, "No json in the response!", true));
            return;
        }
        String errorCode = JsonFieldReader.readString("error", "ParseError", response);
        String errorDescription = JsonFieldReader.readString("error_description", "Service returned unknown error.", response);
        Bundle errorBundleForActorAPI;
        switch (AuthEndpointErrorParser.AuthErrorType.getAuthErrorTypeFromCode(errorCode)) {
            case MissingValue:
            case InvalidToken:
            case InvalidRequest:
                errorBundleForActorAPI = MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.BAD_REQUEST, errorDescription, false);
                break;
            default:
                errorBundleForActorAPI = MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.PARSE_ERROR, errorDescription, true);
                break;
        }
        responseCallback.onError(errorBundleForActorAPI);
    }

    /**
     * The bundle must be non-null because keys are written into it and it becomes the intent's
     * extras.
     */
    public final void launchUpdatePhoneNumber(Context context, String accountId, String actorId, ResponseCallback responseCallback, Bundle bundle, JSONObject response, ActorCallback actorCallback) {
        Intent intent = IntentFactory.createIntent(context, ActorUpdatePhoneNumberActivity.class.getName());
        if (actorCallback != null) {
            actorCallback.addToIntent(intent);
        }
        if (intent == null) {
            throw new RuntimeException("No activity can handle the intent. Probably because you do not declare ActorUpdatePhoneNumberActivity in Android manifest");
        }
        try {
            String loadUrl = getLoadUrl(response);
            String returnUrl = BaseActorHelper.getReturnUrl(bundle);
            URI loadUri = UriParser.parseUri(loadUrl);
            URI returnUri = UriParser.parseUri(returnUrl);
            // A load URL on the return host pointing at the landing page needs no UI; just refresh the token
            boolean isMapLanding = (loadUri == null || returnUri == null || !loadUri.getHost().equals(returnUri.getHost()) || !"/ap/maplanding".equals(loadUri.getPath())) ? false : true;
            if (isMapLanding) {
                ActorUpdatePhoneNumberCallback actorUpdatePhoneNumberCallback = new ActorUpdatePhoneNumberCallback(responseCallback);
                // Returns right after the token request, so the intent below is never started on
                // this path.
                this.tokenStorage.getToken(null, accountId, actorId, "com.amazon.dcp.sso.token.oauth.amazon.actor.access_token", null, null, actorUpdatePhoneNumberCallback, actorCallback);
                return;
            }
            // These values travel to the activity as intent extras once the try block completes.
            bundle.putString("account_id", accountId);
            bundle.putString("load_url", loadUrl);
            bundle.putString("return_to_url", returnUrl);
            bundle.putString("actor_id", actorId);
            ((OAuthTokenManager) this.tokenManager).fetchToken(accountId, actorId, bundle.getString("key_sign_in_full_endpoint"), bundle, actorCallback);
        } catch (OAuthTokenManager.OAuthTokenManagerException e) {
            Logger.error(TAG, "Cannot get cookies before launching the update phone number UI");
            responseCallback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(e.mError, "Cannot get cookies before launching the update phone number UI", true));
            return;
        } catch (JSONException e) {
            Logger.error(TAG, "Cannot parse JSON response for update phone number request");
            responseCallback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.PARSE_ERROR, "Cannot parse JSON response for update phone number request", true));
            return;
        }
        // Reached only on the UI path, after the token fetch succeeded.
        intent.putExtras(bundle);
        intent.putExtra("callback", new RemoteCallbackWrapper(responseCallback));
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Any failure to read redirect_url, such as a missing key, is rethrown as JSONException, so
     * the caller reports PARSE_ERROR.
     */
    public final String getLoadUrl(JSONObject response) throws JSONException {
        try {
            return response.getString("redirect_url");
        } catch (Exception e) {
            Logger.error(TAG, response.toString(), e);
            throw new JSONException("Cannot get loading url from json response for update phone number flow");
        }
    }
}
