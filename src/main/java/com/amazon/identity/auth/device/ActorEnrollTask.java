/*
 * Sends an actor enroll request and, on success, opens the enroll web UI. run first gets the actor
 * access token and the cookies stored under tokenKey through ActorTokenHelper. It then builds and
 * sends the enroll request, and passes an error status to AuthErrorHandler. A success response's
 * JSON goes to launchEnrollActivity, which reads ui_action.url as the page to load, fetches
 * sign-in cookies using the same extras Bundle, and starts ActorEnrollActivity with those extras
 * plus a wrapped response callback. Failures are turned into error bundles on the response
 * callback rather than thrown.
 */
package com.amazon.identity.auth.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.identity.auth.device.activity.ActorEnrollActivity;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.MAPError;
import com.amazon.identity.auth.device.api.MAPErrorCallbackHelper;
import com.amazon.identity.auth.device.callback.RemoteCallbackWrapper;
import com.amazon.identity.auth.device.framework.AuthEndpointErrorParser;
import com.amazon.identity.auth.device.token.OAuthTokenManager;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActorEnrollTask implements Runnable {
    public final ActorTokenHelper actorTokenHelper;
    public final String accountId;
    public final String appId;
    /**
     * Passed to the token, cookie and request calls, and attached to the enroll activity intent
     * when non-null.
     */
    public final ActorCallback intentCallback;
    /**
     * Key for the actor cookie lookup; the access token is read under a fixed key instead.
     */
    public final String tokenKey;
    public final String nonce;
    /**
     * Mutated in place by launchEnrollActivity, which adds account_id, load_url and return_to_url
     * before copying it onto the intent.
     */
    public final Bundle extras;
    public final ResponseCallback responseCallback;
    public final Context context;

    public ActorEnrollTask(Context context, Bundle bundle, ActorTokenHelper actorTokenHelper, ResponseCallback responseCallback, ActorCallback actorCallback, String accountId, String appId, String tokenKey, String nonce) {
        this.actorTokenHelper = actorTokenHelper;
        this.accountId = accountId;
        this.appId = appId;
        this.intentCallback = actorCallback;
        this.tokenKey = tokenKey;
        this.nonce = nonce;
        this.extras = bundle;
        this.responseCallback = responseCallback;
        this.context = context;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String appId = this.appId;
        String accountId = this.accountId;
        ActorCallback actorCallback = this.intentCallback;
        ActorTokenHelper actorTokenHelper = this.actorTokenHelper;
        ResponseCallback responseCallback = this.responseCallback;
        try {
            // Both lookups can throw MAPCallbackErrorException, which is caught below, so the
            // request is never sent without a token and cookies.
            String actorAccessToken = ActorTokenHelper.getActorAccessToken(actorTokenHelper, "com.amazon.dcp.sso.token.oauth.amazon.actor.access_token", accountId, appId, actorCallback);
            Bundle actorCookies = ActorTokenHelper.getActorCookies(actorTokenHelper, this.tokenKey, accountId, appId, actorCallback);
            // build only creates the request; send() on the next line performs it before status
            // and json are read.
            AuthEndpointRequest.AuthEndpointResponse response = new ActorEnrollRequest.AuthRequestBuilder(actorTokenHelper.appContext, this.accountId, this.nonce, actorAccessToken, this.extras, actorCookies).build(actorCallback);
            response.send();
            OAuthTokenManager oAuthTokenManager = actorTokenHelper.oauthTokenManager;
            // On an error status the callback goes to AuthErrorHandler and the method returns
            // without launching the UI.
            if (AuthEndpointErrorParser.isErrorStatus(response.status)) {
                AuthErrorHandler.handleError(responseCallback, response);
                Logger.logError("ActorManagerLogic", "Fail to call Panda for actor enroll call.");
                return;
            }
            Logger.logInfo("ActorManagerLogic", "Handling success response for enroll actor call. Proceed to webview.");
            ActorEnrollTask.launchEnrollActivity(this.context, this.accountId, this.appId, this.extras, response.json, this.intentCallback, responseCallback, oAuthTokenManager);
        } catch (IOException e3) {
            Logger.logError("ActorManagerLogic", "Received an IOException when parsing the enroll actor response.");
            responseCallback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.NETWORK_ERROR, e3.getMessage(), true));
        } catch (JSONException e4) {
            Logger.logError("ActorManagerLogic", "Received a JSONException when parsing the enroll actor response");
            responseCallback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.PARSE_ERROR, e4.getMessage(), true));
        } catch (MAPCallbackErrorException e5) {
            Logger.logError("ActorManagerLogic", String.format(Locale.ENGLISH, "Received an error when getting actor token or cookies before sending the enroll actor request. ErrorCode: %d ErrorMessage: %s ", Integer.valueOf(e5.getError().getErrorCode()), e5.getError().getErrorMessage()));
            responseCallback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(e5.getError(), e5.getErrorMessage(), true));
        } catch (Exception e6) {
            Logger.logError("ActorManagerLogic", String.format(Locale.ENGLISH, "Received an exception before sending the enroll actor request. ErrorCode: %d ErrorMessage: %s ", MAPError.CommonError.INTERNAL_ERROR.getErrorCode(), e6.getMessage()));
            responseCallback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.INTERNAL_ERROR, e6.getMessage(), true));
        }
    }

    /**
     * Cookie-fetch and URL-parse failures are reported to responseCallback here and return without
     * starting the activity. A null intent instead throws a RuntimeException, which run reports as
     * INTERNAL_ERROR.
     */
    private static void launchEnrollActivity(Context context, String accountId, String appId, Bundle bundle, JSONObject jSONObject, ActorCallback actorCallback, ResponseCallback responseCallback, OAuthTokenManager oAuthTokenManager) throws OAuthTokenManager.OAuthTokenManagerException, JSONException, MAPCallbackErrorException {
        Intent createIntent = IntentFactory.createIntent(context, ActorEnrollActivity.class.getName());
        if (actorCallback != null) {
            actorCallback.attachToIntent(createIntent);
        }
        if (createIntent == null) {
            throw new RuntimeException("No activity can handle the intent. Probably because you do not declare ActorEnrollActivity in Android manifest");
        }
        try {
            bundle.putString("account_id", accountId);
            String loadUrl;
            try {
                // The URL sits in the nested ui_action object. A missing key, a wrong type or any
                // other failure is rethrown as a JSONException and reported as PARSE_ERROR below.
                loadUrl = jSONObject.getJSONObject("ui_action").getString("url");
            } catch (Exception e) {
                jSONObject.toString();
                Logger.logInfo("ActorSignUpAndEnrollHelper");
                throw new JSONException("Cannot get loading url from json response");
            }
            bundle.putString("load_url", loadUrl);
            // Derived from the bundle as filled so far, after account_id and load_url are set.
            bundle.putString("return_to_url", BaseActorHelper.getReturnToUrl(bundle));
            // The endpoint comes from the caller's extras under key_sign_in_full_endpoint and is
            // null if that key is absent.
            oAuthTokenManager.fetchCookies(accountId, appId, bundle.getString("key_sign_in_full_endpoint"), bundle, actorCallback);
        } catch (OAuthTokenManager.OAuthTokenManagerException e2) {
            Logger.logError("ActorSignUpAndEnrollHelper", "Cannot get cookies before launching the actor enroll UI");
            MAPErrorCallbackHelper.onError(responseCallback, e2.mError, "Cannot get cookies before launching the actor enroll UI");
            return;
        } catch (JSONException e3) {
            MAPErrorCallbackHelper.onError(responseCallback, MAPError.CommonError.PARSE_ERROR, "Cannot parse response for enroll actor request.");
            return;
        }
        // Extras are copied onto the intent only after every key above is set. The callback is
        // added under "callback", wrapped in RemoteCallbackWrapper.
        createIntent.putExtras(bundle);
        createIntent.putExtra("callback", new RemoteCallbackWrapper(responseCallback));
        // Non-Activity contexts get an extra launch flag; an Activity context starts the UI
        // without it.
        if (!(context instanceof Activity)) {
            createIntent.addFlags(268435456);
        }
        context.startActivity(createIntent);
    }
}
