/*
 * Backs a WebView profile picker: the page asks for the actor currently mapped to the account,
 * reports load failures, and reports the selected profile. A selection either sets the actor
 * mapping directly or first re-authenticates the account through MAPAccountManager's sign-in UI,
 * whose callback is given the chosen actor id. Outcomes go to ProfilePickerSuccessTask or
 * ProfilePickerErrorTask through MainThreadRunner.runInBackground. The account comes from the
 * arguments' acctId when it is present, otherwise from the account manager's current account.
 */
package com.amazon.identity.auth.device;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPActorManager;
import com.amazon.identity.auth.device.api.MAPError;
import com.amazon.identity.auth.device.api.MAPErrorCallbackHelper;
import com.amazon.identity.auth.device.api.SigninOption;
import com.amazon.identity.auth.device.callback.RemoteCallbackWrapper;
import com.amazon.identity.mobi.common.javascript.AsyncJavaScriptCall;
import com.amazon.identity.mobi.common.javascript.JavaScriptBridgeErrorConstants;
import com.amazon.identity.mobi.common.javascript.Promise;
import com.amazon.identity.mobi.common.javascript.type.JavaScriptBridgeError;
import com.amazon.identity.mobi.common.utils.json.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ProfilePickerJavaScriptBridge extends JavaScriptBridgeBase {
   /**
    * The mapping key, read from the caller's outer arguments before any authentication result
    * replaces them.
    */
   public final String actorMapping;
   public MAPAccountManager accountManager;
   /**
    * Either the caller's arguments or, when they carry an authenticationResult bundle, that inner
    * bundle; profileSelected and applyActorMapping write into it.
    */
   public final Bundle arguments;
   public MAPActorManager actorManager;
   public Activity activity;
   /**
    * True when an authenticationResult was supplied; applyActorMapping uses it to choose the shape
    * of the success payload.
    */
   public boolean hasAuthenticationResult;
   public final RemoteCallbackWrapper callback;
   public Runnable completionRunnable;

   public ProfilePickerJavaScriptBridge(WebView webView, Bundle arguments, Activity activity, RemoteCallbackWrapper callback, Runnable completionRunnable) {
      super(webView, "ProfilePickerJavaScriptBridge");
      Context appContext = webView.getContext().getApplicationContext();
      this.actorManager = new MAPActorManager(appContext);
      this.accountManager = new MAPAccountManager(appContext);
      // actor_mapping is read from the outer bundle, so it survives the swap below.
      this.actorMapping = arguments.getString("actor_mapping");
      this.activity = activity;
      this.callback = callback;
      this.completionRunnable = completionRunnable;
      // A passed authentication result replaces the arguments bundle
      Bundle authenticationResult = arguments.getBundle("authenticationResult");
      if (authenticationResult != null) {
         this.hasAuthenticationResult = true;
         arguments = authenticationResult;
      } else {
         this.hasAuthenticationResult = false;
      }

      this.arguments = arguments;
   }

   /**
    * Sets actorId under the given mapping for the account and reports the outcome; result_code 1
    * counts as success and any other code as failure.
    */
   public final void applyActorMapping(String actorId, String mapping) {
      MAPActorManager manager = this.actorManager;
      Bundle bundle = this.arguments;
      String accountId = bundle.getString("com.amazon.dcp.sso.property.account.acctId");
      String account = accountId;
      // An empty or missing acctId falls back to the account manager's current account.
      if (TextUtils.isEmpty(accountId)) {
         account = this.accountManager.getAccount();
      }

      Bundle result = manager.setActorMapping(account, actorId, mapping);
      if (result.getInt("result_code") == 1) {
         Logger.info("ProfilePickerJavaScriptBridge", "Set actor for mapping succeeds.");
         // With an authentication result, the success payload is that bundle with the mapping
         // result nested under profilePickerResult; otherwise it is the mapping result alone.
         if (this.hasAuthenticationResult) {
            bundle.putBundle("profilePickerResult", result);
            MainThreadRunner.runInBackground(new ProfilePickerSuccessTask(this, bundle));
         } else {
            MainThreadRunner.runInBackground(new ProfilePickerSuccessTask(this, result));
         }
      } else {
         StringBuilder message = new StringBuilder();
         message.append("Set actor for mapping failed: ");
         message.append(result.getString("error_message"));
         Logger.error("ProfilePickerJavaScriptBridge", message.toString());
         // The failed result bundle, carrying its error_message, is passed unchanged to the error
         // task.
         MainThreadRunner.runInBackground(new ProfilePickerErrorTask(this, result));
      }
   }

   /**
    * Answers the page with the actor id currently mapped under actorMapping for the account,
    * resolving the promise with a JSON object that holds actorId.
    */
   @JavascriptInterface
   public void getCurrentActorInformation(String parameters) {
      this.invokeWithEncoding("AndroidJavaScriptBridge", "getCurrentActorInformation", parameters, new AsyncJavaScriptCall() {
         @Override
         public final void run(JSONObject jsonObject, Promise promise, String s) {
            Logger.info("ProfilePickerJavaScriptBridge", "getCurrentActorInformation invoked");
            ProfilePickerJavaScriptBridge bridge = ProfilePickerJavaScriptBridge.this;
            String mapping = bridge.actorMapping;
            MAPActorManager manager = bridge.actorManager;
            String accountId = bridge.arguments.getString("com.amazon.dcp.sso.property.account.acctId");
            String account = accountId;
            if (TextUtils.isEmpty(accountId)) {
               account = bridge.accountManager.getAccount();
            }

            Bundle actorForMapping = manager.getActorForMapping(account, mapping);
            // Only result_code 1 counts as success; any other code rejects the promise with a
            // serialized GENERAL_ERROR plus the manager's error_message.
            if (actorForMapping.getInt("result_code") == 1) {
               String actorId = actorForMapping.getString("actor_id");
               Logger.info("ProfilePickerJavaScriptBridge", "Get actor for mapping succeeds.");
               JSONObject result = new JSONObject();

               try {
                  result.put("actorId", actorId);
                  promise.setResult(result.toString());
               } catch (JSONException e) {
                  // A failure while building the JSON result is also reported as a serialized
                  // GENERAL_ERROR.
                  JavaScriptBridgeError error = JavaScriptBridgeErrorConstants.GENERAL_ERROR;
                  String serializedError = JSONUtils.serializeObjectToJson(error);
                  promise.setResultWithError(serializedError, "JSONException while creating result");
               }
            } else {
               String errorMessage = actorForMapping.getString("error_message");
               StringBuilder logMessage = new StringBuilder("Failed to get actor mapping with error: ");
               logMessage.append(errorMessage);
               Logger.error("ProfilePickerJavaScriptBridge", logMessage.toString());
               JavaScriptBridgeError error = JavaScriptBridgeErrorConstants.GENERAL_ERROR;
               String serializedError = JSONUtils.serializeObjectToJson(error);
               StringBuilder resultMessage = new StringBuilder("An error occurred when calling getActorMapping: ");
               resultMessage.append(errorMessage);
               promise.setResultWithError(serializedError, resultMessage.toString());
            }

         }
      });
   }

   /**
    * Turns the page's load-failure report into an error bundle and ends the flow through
    * ProfilePickerErrorTask.
    */
   @JavascriptInterface
   public void profilePickerDidFailToLoad(String parameters) {
      this.invokeWithEncoding("AndroidJavaScriptBridge", "profilePickerDidFailToLoad", parameters, new AsyncJavaScriptCall() {
         @Override
         public final void run(JSONObject jsonObject, Promise promise, String s) {
            Bundle errorBundle;
            try {
               // A readable errorMessage becomes a SERVER_ERROR bundle; if it is missing,
               // getString throws and a PARSE_ERROR bundle is used instead. Both paths reach the
               // error task.
               String errorMessage = jsonObject.getString("errorMessage");
               StringBuilder logMessage = new StringBuilder("profilePickerDidFailToLoad invoked. Profile Picker failed to load with error: ");
               logMessage.append(errorMessage);
               Logger.info("ProfilePickerJavaScriptBridge", logMessage.toString());
               errorBundle = MAPErrorCallbackHelper.getErrorBundle(MAPError.CommonError.SERVER_ERROR, errorMessage);
            } catch (JSONException e) {
               StringBuilder logMessage = new StringBuilder("Failed to parse error in profilePickerDidFailToLoad json response: ");
               logMessage.append(e);
               Logger.error("ProfilePickerJavaScriptBridge", logMessage.toString());
               errorBundle = MAPErrorCallbackHelper.getErrorBundle(MAPError.CommonError.PARSE_ERROR, "JSONException occurred in profilePickerDidFailToLoad");
            }

            ProfilePickerJavaScriptBridge bridge = ProfilePickerJavaScriptBridge.this;
            MainThreadRunner.runInBackground(new ProfilePickerErrorTask(bridge, errorBundle));
         }
      });
   }

   /**
    * Handles the page's chosen profile: actorId is required, and requiresAuthentication defaults
    * to false when absent.
    */
   @JavascriptInterface
   public void profileSelected(String parameters) {
      this.invokeWithEncoding("AndroidJavaScriptBridge", "profileSelected", parameters, new AsyncJavaScriptCall() {
         @Override
         public final void run(JSONObject jsonObject, Promise promise, String s) {
            Logger.info("ProfilePickerJavaScriptBridge", "profileSelected invoked");
            ProfilePickerJavaScriptBridge bridge = ProfilePickerJavaScriptBridge.this;
            final Bundle arguments = bridge.arguments;

            try {
               String actorId = jsonObject.getString("actorId");
               boolean requiresAuthentication = jsonObject.optBoolean("requiresAuthentication", false);
               // Without re-authentication the mapping is applied at once; with it, the mapping
               // waits for ProfilePickerAuthCallback, which is given the actorId.
               if (!requiresAuthentication) {
                  bridge.applyActorMapping(actorId, bridge.actorMapping);
               } else {
                  Logger.info("ProfilePickerJavaScriptBridge", "Re-authentication is required");
                  String accountId = arguments.getString("com.amazon.dcp.sso.property.account.acctId");
                  String account = accountId;
                  if (TextUtils.isEmpty(accountId)) {
                     account = bridge.accountManager.getAccount();
                  }

                  // The resolved account is written back into arguments, the same bundle the
                  // bridge keeps, so the sign-in UI receives an explicit acctId and later reads of
                  // arguments see it too.
                  arguments.putString("com.amazon.dcp.sso.property.account.acctId", account);
                  bridge.accountManager.authenticateAccountWithUI(bridge.activity, SigninOption.WebviewConfirmCredentials, arguments, new ProfilePickerAuthCallback(bridge, actorId));
               }
            } catch (JSONException e) {
               Logger.error("ProfilePickerJavaScriptBridge", "profileSelected failed with exception: ", e);
               Bundle errorBundle = MAPErrorCallbackHelper.getErrorBundle(MAPError.CommonError.PARSE_ERROR, "JSONException occurred while handling profileSelected");
               MainThreadRunner.runInBackground(new ProfilePickerErrorTask(bridge, errorBundle));
            }

         }
      });
   }
}
