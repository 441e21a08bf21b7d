/*
 * Runs one update-PIN-preference request for an actor on whatever thread executes it, and reports
 * the outcome through the stored ResponseCallback. It fetches an actor access token and a cookie
 * bundle through ActorTokenHelper. It sends both, with the PIN choice, value and extras, in an
 * ActorRequest, then parses the response. An error response is handed to
 * ActorUpdatePinPreferenceHelper.handleResponse, while a clean one starts the helper's update-PIN
 * flow with the parsed payload. Every Exception is caught, turned into a MAP error bundle and
 * passed to onError.
 */
package com.amazon.identity.auth.device;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.api.MAPActorManager;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.MAPError;
import com.amazon.identity.auth.device.api.MAPErrorCallbackHelper;
import com.amazon.identity.auth.device.framework.AuthEndpointErrorParser;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;

public final class UpdatePinPreferenceTask implements Runnable {
   public final ActorTokenHelper actorLogic;
   public final String accountId;
   public final String appId;
   /**
    * Passed to the token, cookie, request and flow calls alike.
    */
   public final ActorCallback tokenContext;
   /**
    * Selects which cookies getCookies fetches to send with the request.
    */
   public final String cookieKey;
   public final MAPActorManager.PinChoice pinChoice;
   public final String pinValue;
   public final Bundle extras;
   public final Context appContext;
   public final ResponseCallback callback;

   public UpdatePinPreferenceTask(
           final ActorTokenHelper pActorLogic,
           final String pAccountId,
           final String pAppId,
           final ActorCallback pContext,
           final String pCookieKey,
           final MAPActorManager.PinChoice pPinChoice,
           final String pPinValue,
           final Bundle pExtras,
           final Context pContext2,
           final ResponseCallback pCallback) {
      this.actorLogic = pActorLogic;
      this.accountId = pAccountId;
      this.appId = pAppId;
      this.tokenContext = pContext;
      this.cookieKey = pCookieKey;
      this.pinChoice = pPinChoice;
      this.pinValue = pPinValue;
      this.extras = pExtras;
      this.appContext = pContext2;
      this.callback = pCallback;
   }

   @Override
   public void run() {
      final String accountId = this.accountId;
      final String appId = this.appId;
      final ActorCallback tokenContext = this.tokenContext;
      final ActorTokenHelper actorLogic = this.actorLogic;
      final ResponseCallback callback = this.callback;

      try {
         // Token and cookies must be fetched before the request is built, since both go into it;
         // an exception from either skips the request and goes to the matching catch below.
         final String actorToken = ActorTokenHelper.getToken(actorLogic, "com.amazon.dcp.sso.token.oauth.amazon.actor.access_token", accountId, appId, tokenContext);
         final Bundle cookies = ActorTokenHelper.getCookies(actorLogic, this.cookieKey, accountId, appId, tokenContext);
         final AppContext appCallAdapter = actorLogic.mapContext;
         final MAPActorManager.PinChoice pinChoice = this.pinChoice;
         final String accountId2 = this.accountId;
         final String pinValue = this.pinValue;
         final Bundle extras = this.extras;
         final AuthResponse.ActorResponseStatus responseStatus = new ActorRequestBuilder.ActorRequest(appCallAdapter, pinChoice, accountId2, pinValue,
                 actorToken, extras, cookies).execute(tokenContext);
         // Called before the response and payload fields are read below.
         responseStatus.parse();
         final ActorUpdatePinPreferenceHelper helper = new ActorUpdatePinPreferenceHelper(actorLogic.delegate, this.appContext);
         // On an error response the helper built above goes unused: the static handleResponse
         // reports the error, and the task stops without starting the flow.
         if (AuthEndpointErrorParser.hasError(responseStatus.response)) {
            ActorUpdatePinPreferenceHelper.handleResponse(callback, responseStatus);
            Logger.error("ActorManagerLogic", "Failed to call Panda for update actor pin preference call.");
            return;
         }
         Logger.info("ActorManagerLogic", "Handling success response for update actor pin preference call. Proceed to webview.");
         // Only a response without an endpoint error gets here; the parsed payload starts the
         // flow, which is given the same callback, extras and token context.
         helper.startUpdatePinFlow(this.appContext, this.accountId, this.appId, this.callback, this.extras, responseStatus.payload, this.tokenContext);
      } catch (final JSONException e) {
         Logger.error("ActorManagerLogic", "Received a JSONException when parsing the update actor pin preference response.");
         callback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.PARSE_ERROR, e.getMessage(), true));
      } catch (final IOException e2) {
         Logger.error("ActorManagerLogic", "Received an IOException when parsing the update actor pin preference response.");
         callback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.NETWORK_ERROR, e2.getMessage(), true));
      } catch (MAPCallbackErrorException mapCallbackErrorException) {
         Logger.error("ActorManagerLogic", String.format(Locale.ENGLISH, "Received an error when getting actor token or cookies before sending the update actor pin preference request. ErrorCode: %d ErrorMessage: %s ", mapCallbackErrorException.getError().getErrorCode(), mapCallbackErrorException.getError().getErrorMessage()));
         callback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(mapCallbackErrorException.getError(), mapCallbackErrorException.getErrorMessage(), true));
      } catch (final Exception e3) {
         Logger.error("ActorManagerLogic", String.format(Locale.ENGLISH, "Received an exception before sending the update actor pin preference request. ErrorCode: %d ErrorMessage: %s ", MAPError.CommonError.INTERNAL_ERROR.getErrorCode(), e3.getMessage()));
         callback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.CommonError.INTERNAL_ERROR, e3.getMessage(), true));
      }

   }
}
