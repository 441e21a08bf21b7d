/*
 * Runs the actor sign-up-and-enroll flow and then opens the sign-up web UI. It fetches an access
 * token and an actor bundle through the token helper, sends the sign-up request and parses the
 * reply. On a success status it reads the page URL from the JSON, writes it and a few other values
 * into the caller's options, fetches cookies, and starts the sign-up activity with those options
 * as extras. Failures in the token, request, parsing, cookie and launch steps are reported to the
 * response callback as error bundles instead of escaping run.
 */
package com.amazon.identity.auth.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.identity.auth.device.activity.ActorSignUpAndEnrollActivity;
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

public final class ActorSignUpRunnable implements Runnable
{

    public final ActorTokenHelper requestHandler;
    public final String accountId;
    public final ActorCallback tokenCallback;
    public final String sessionKey;
    public final String signInEndpoint;
    /**
     * The caller's bundle is changed in place: the account id, load URL and return URL are written
     * into it, and it then becomes the intent's extras.
     */
    public final Bundle options;
    /**
     * Gets an error bundle on any failure. On success it is not called here; it is handed to the
     * started activity inside a RemoteCallbackWrapper.
     */
    public final ResponseCallback responseCallback;
    public final Context context;
    
    public ActorSignUpRunnable(final ActorTokenHelper requestHandler,
            final String accountId, final ActorCallback tokenCallback,
            final String sessionKey, final String signInEndpoint,
            final Bundle options, final ResponseCallback responseCallback,
            Context context) {
        this.requestHandler = requestHandler;
        this.accountId = accountId;
        this.tokenCallback = tokenCallback;
        this.sessionKey = sessionKey;
        this.signInEndpoint = signInEndpoint;
        this.options = options;
        this.responseCallback = responseCallback;
        this.context = context;
    }
    
    @Override
    public final void run() {
        try {
            final String str = "com.amazon.dcp.sso.token.oauth.amazon.access_token";
            final String accountId = this.accountId;
            final ActorCallback tokenCallback = this.tokenCallback;
            final ActorTokenHelper requestHandler = this.requestHandler;
            // Both lookups take the same token callback. Any exception they throw skips the
            // request entirely and is mapped by the catch clauses at the end of run.
            final String accessToken = ActorTokenHelper.getToken(requestHandler, str, accountId, null, tokenCallback);
            final Bundle actorBundle = ActorTokenHelper.getActorBundle(requestHandler, this.sessionKey, this.accountId, null, tokenCallback);
            final SignUpAndEnrollActorMAPConnector.AuthResponse response = new ActorRequestBuilder.SignUpRequestBuilder(requestHandler.appContext, this.accountId, this.signInEndpoint, accessToken, this.options, actorBundle).sendRequest(tokenCallback);
            // Parsing comes before the status check because the success path reads response.json
            // and the error path passes the whole response on.
            response.parse();
            final OAuthTokenManager tokenManager = this.requestHandler.oauthTokenManager;
            // On an error status the error handler reports to the callback and run returns, so no
            // UI is launched.
            if (AuthEndpointErrorParser.isError(response.responseCode)) {
                AuthErrorHandler.handleError(this.responseCallback, response);
                Logger.error("ActorManagerLogic", "Fail to call Panda for signup and enroll actor");
                return;
            }
            Logger.info("ActorManagerLogic", "Handling success response for signUpAndEnrollActor call. Proceed to webview.");
            final Context context = this.context;
            final Bundle options = this.options;
            final JSONObject json = response.json;
            final Intent intent = IntentFactory.createIntent(context, ActorSignUpAndEnrollActivity.class.getName());
            // This exception is caught by the final catch clause and reported as INTERNAL_ERROR.
            if (intent == null) {
                throw new RuntimeException("No activity can handle the intent. Probably because you do not declare ActorSignUpAndEnrollActivity in Android manifest");
            }
            // A null token callback is allowed; the intent then carries nothing from it.
            if (tokenCallback != null) {
                tokenCallback.applyTo(intent);
            }
            // Failures while preparing the web view are reported directly to the callback
            try {
                options.putString("account_id", this.accountId);
                String string;
                try {
                    // The reply must have the shape {"ui_action":{"url":...}}. A missing object or
                    // key, or a null json, is turned into a JSONException, which the catch below
                    // reports as PARSE_ERROR.
                    string = json.getJSONObject("ui_action").getString("url");
                }
                catch (Exception ex) {
                    json.toString();
                    Logger.trace("ActorSignUpAndEnrollHelper");
                    throw new JSONException("Cannot get loading url from json response");
                }
                options.putString("load_url", string);
                // Computed from the options bundle after account_id and load_url have been written
                // into it.
                options.putString("return_to_url", BaseActorHelper.getReturnToUrl(options));
                // The endpoint comes from the options bundle; if that key is absent, getString
                // passes null.
                tokenManager.getCookies(this.accountId, options.getString("key_sign_in_full_endpoint"), options, tokenCallback);
            }
            catch (OAuthTokenManager.OAuthTokenManagerException ex5) {
                Logger.error("ActorSignUpAndEnrollHelper", "Cannot get cookies before launching the signUpAndEnroll UI");
                MAPErrorCallbackHelper.onError(this.responseCallback, ex5.mError, "Cannot get cookies before launching the signUpAndEnroll UI");
                return;
            }
            catch (JSONException ex) {
                MAPErrorCallbackHelper.onError(this.responseCallback, MAPError.CommonError.PARSE_ERROR, "Cannot parse response");
                return;
            }
            // Extras are the caller's options plus the three keys added above.
            intent.putExtras(options);
            intent.putExtra("callback", new RemoteCallbackWrapper(this.responseCallback));
            if (!(context instanceof Activity)) {
                intent.addFlags(268435456);
            }
            context.startActivity(intent);
        }
        catch (JSONException ex2) {
            Logger.error("ActorManagerLogic", "Received a JSONException when parsing the signUpAndEnrollActorWithUI response");
            this.responseCallback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.PARSE_ERROR, ex2.getMessage(), true));
        }
        catch (IOException ex3) {
            Logger.error("ActorManagerLogic", "Received an IOException when parsing the signUpAndEnrollActorWithUI response.");
            this.responseCallback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.NETWORK_ERROR, ex3.getMessage(), true));
        }
        catch (MAPCallbackErrorException ex4) {
            Logger.error("ActorManagerLogic", String.format(Locale.ENGLISH, "Received an error when getting token or cookies before sending the signUpAndEnrollActorWithUI request. ErrorCode: %d ErrorMessage: %s ", ex4.getError().getErrorCode(),
                    ex4.getError().getErrorMessage()));
            this.responseCallback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(ex4.getError(), ex4.getErrorMessage(), true));
        }
        catch (Exception ex6) {
            Logger.error(
                    "ActorManagerLogic",
                    String.format(
                            Locale.ENGLISH,
                            "Received an exception before sending the signUpAndEnrollActorWithUI request. ErrorCode: %d ErrorMessage: %s ",
                            new Object[] {
                            MAPError.CommonError.INTERNAL_ERROR
                                    .getErrorCode(),
                            ex6.getMessage()
                    }));
            this.responseCallback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.INTERNAL_ERROR,
                    ex6.getMessage(), true));
        }
    
    }
}
