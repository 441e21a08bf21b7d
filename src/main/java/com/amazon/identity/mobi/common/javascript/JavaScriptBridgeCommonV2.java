/*
 * Bridges JavaScript calls from a WebView page to native functions, running each one on the main
 * thread. invokeWithEncoding checks the page's domain, decodes the base64url JSON input, validates
 * its callingId and then requires a one-time token. A first call without a token makes injectToken
 * hide a random UUID in the page and ask the page to retry. The retry must present that UUID,
 * which containsIFrameProtectionToken looks up and removes from the shared token map. Results and
 * errors return through loadCallbackFunction, which evaluates a script calling a named page
 * function with base64url arguments.
 */
package com.amazon.identity.mobi.common.javascript;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.amazon.identity.auth.device.JavaScriptBridgeBase;
import com.amazon.identity.mobi.common.javascript.type.JavaScriptBridgeError;
import com.amazon.identity.mobi.common.javascript.type.JavaScriptBridgeErrorDetails;
import com.amazon.identity.mobi.common.utils.MetricsEmitter;
import com.amazon.identity.mobi.common.utils.StringUtils;
import com.amazon.identity.mobi.common.utils.ThreadUtils;
import com.amazon.identity.mobi.common.utils.UrlCommonUtils;
import com.amazon.identity.mobi.common.utils.json.JSONUtils;

import java.net.URL;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(19)
public class JavaScriptBridgeCommonV2 {
   /**
    * Base64url form of "{}", sent as the params argument when the input could not be decoded, so
    * the page callback still receives a well-formed value.
    */
   public static final String BASE64_ENCODED_EMPTY_JSON = StringUtils.encodeToBase64URL((new JSONObject()).toString());
   public final ValueCallback mJSValueCallback = new ValueCallback() {
      @Override
      public final void onReceiveValue(Object s) {
         String res = (String)s;
         String tag = JavaScriptBridgeCommonV2.this.mTag;
      }
   };
   public final JavaScriptBridgeCommon.FunctionEvaluator mFunctionEvaluator;
   public final MetricsEmitter mMetricsEmitter;
   public final String mTag;
   /**
    * Maps each callingId to its pending token; the map is supplied by the caller, so any other
    * holder of it sees the entries added and removed here.
    */
   public final Map<String, String> mTokenMap;
   public WebView mWebView;

   public JavaScriptBridgeCommonV2(WebView webView, String tag, Map<String, String> tokenMap) {
      // The metrics emitter and function evaluator come from static fields of JavaScriptBridgeBase
      // rather than from constructor arguments.
      MetricsEmitter metricsEmitter = JavaScriptBridgeBase.metricsEmitter;
      JavaScriptBridgeCommon.FunctionEvaluator functionEvaluator = JavaScriptBridgeBase.functionEvaluator;
      this.mWebView = webView;
      this.mTag = tag;
      this.mMetricsEmitter = metricsEmitter;
      this.mFunctionEvaluator = functionEvaluator;
      this.mTokenMap = tokenMap;
   }

   /**
    * Work is posted to the main thread because WebView methods such as getUrl and
    * evaluateJavascript must be called there. A rejected domain returns without any callback, and
    * the token step sends its own callbacks; every other failure path reports through
    * invokeCallbackWithError.
    */
   public final void invokeWithEncoding(final String namespace, final String functionName, final String param, final AsyncJavaScriptCall call) {
      ThreadUtils.runOnMainThread(new Runnable() {
         @Override
         public final void run() {
            try {
               if (!JavaScriptBridgeCommonV2.this.isAmazonDomain(namespace, functionName)) {
                  return;
               }

               if (param == null) {
                  Log.i(JavaScriptBridgeCommonV2.this.mTag, String.format("Call to %s failed because JSON input was null", functionName));
                  JavaScriptBridgeCommonV2.this.mMetricsEmitter.incrementCounterAndRecord(namespace + ":" + functionName + ":NullInput");
                  JavaScriptBridgeError inputError = JavaScriptBridgeErrorConstants.INPUT_ERROR;
                  inputError.getClass();
                  String jsonError = JSONUtils.serializeObjectToJson(inputError);
                  JavaScriptBridgeCommonV2.this.invokeCallbackWithError(functionName, (String)null, jsonError, "JSON input was null");
                  return;
               }

               JSONObject jsonInput = StringUtils.decodeBase64URLToJSON(param);
               // Re-encoding from the parsed object, rather than echoing the raw param, produces
               // the string sent back to the page as the first callback argument.
               final String validatedParams = StringUtils.encodeToBase64URL(jsonInput.toString());
               String callingId = jsonInput.getString("callingId");
               // matches needs the whole id to be word characters ending in at least one digit:
               // "cb12" passes, while "cb" and "a-1" fail. This also keeps quote characters out of
               // the id before injectToken places it inside a script.
               if (!callingId.matches("\\w+\\d+")) {
                  JavaScriptBridgeError inputError = JavaScriptBridgeErrorConstants.INPUT_ERROR;
                  inputError.getClass();
                  String errorMessage = JSONUtils.serializeObjectToJson(inputError);
                  JavaScriptBridgeCommonV2.this.invokeCallbackWithError(functionName, validatedParams, errorMessage, "Invalid callbackId");
                  return;
               }

               // A false result means a callback was already sent, either the token-injection
               // request or an error, so nothing more is done here.
               if (!JavaScriptBridgeCommonV2.this.containsIFrameProtectionToken(validatedParams, namespace, functionName, jsonInput)) {
                  return;
               }

               // Both outcomes are tied back to the same validatedParams, so the page can match
               // the reply to its call.
               Promise promise = new Promise() {
                  @Override
                  public final void setResult(String result) {
                     JavaScriptBridgeCommonV2.this.loadCallbackFunction("mapJSCallbackV2", validatedParams, result);
                  }

                  @Override
                  public final void setResultWithError(String error, String errorMessage) {
                     JavaScriptBridgeCommonV2.this.loadCallbackFunctionWithErrorMessage(validatedParams, error, errorMessage);
                  }
               };
               String targetUrl = JavaScriptBridgeCommonV2.this.mWebView.getUrl();
               // The current page URL is passed along so the called function can see which page
               // issued the request.
               call.run(jsonInput, promise, targetUrl);
            } catch (JSONException e) {
               JavaScriptBridgeCommonV2.this.invokeCallbackWithError(functionName, JavaScriptBridgeCommonV2.BASE64_ENCODED_EMPTY_JSON, JSONUtils.serializeObjectToJson(JavaScriptBridgeErrorConstants.INPUT_ERROR), "JSONException while parsing input");
            } catch (Exception e) {
               JavaScriptBridgeCommonV2.this.invokeCallbackWithError(functionName, JavaScriptBridgeCommonV2.BASE64_ENCODED_EMPTY_JSON, JSONUtils.serializeObjectToJson(JavaScriptBridgeErrorConstants.GENERAL_ERROR), "Exception thrown while executing function");
            }

         }
      });
   }

   /**
    * Records a metric keyed by namespace, function, host and path for every URL that createUrl
    * parses, whatever the outcome, then returns the UrlCommonUtils ownership check. When createUrl
    * returns null, false is returned and no metric is recorded.
    */
   public final boolean isAmazonDomain(String namespace, String functionName) {
      URL url = UrlCommonUtils.createUrl(this.mWebView.getUrl());
      if (url != null) {
         String metricsKey = namespace + ":" + functionName + ":" + url.getHost() + ":" + url.getPath();
         this.mMetricsEmitter.incrementCounterAndRecord(metricsKey);
         return UrlCommonUtils.isAmazonOwnedDomain(url.toString());
      } else {
         return false;
      }
   }

   /**
    * Returns true only when the call carries a token equal to the one stored for its callingId;
    * every false path has already sent a callback.
    */
   public final boolean containsIFrameProtectionToken(final String validatedParams, final String namespace, final String functionName, JSONObject paramsJson) {
      try {
         String token = paramsJson.optString("token", (String)null);
         String callingId = paramsJson.getString("callingId");
         // No token means this is the first call, so a token is injected and the call stops until
         // the page retries with it.
         if (token == null) {
            Log.i(this.mTag, String.format("Injecting token for %s call.", functionName));
            this.injectToken(callingId, namespace, functionName, validatedParams);
            return false;
         }

         // Each injected token is single-use
         String storedToken = this.mTokenMap.remove(callingId);
         // Because the entry is removed before comparing, a wrong token also discards the stored
         // one, and the page must start over with a fresh injection.
         final boolean tokenIsValid = storedToken != null && storedToken.equals(token);
         if (!tokenIsValid) {
            Log.i(this.mTag, String.format("%s call failed due to authentication error.", functionName));
            this.mMetricsEmitter.incrementCounterAndRecord(namespace + ":" + functionName + ":InvalidAuthToken");
            this.invokeCallbackWithError(functionName, validatedParams, JSONUtils.serializeObjectToJson(JavaScriptBridgeErrorConstants.GENERAL_ERROR), "Unauthorized to call");
            return false;
         } else {
            Log.i(this.mTag, String.format("%s call was successfully authenticated.", functionName));
            this.mMetricsEmitter.incrementCounterAndRecord(namespace + ":" + functionName + ":SuccessfulAuth");
            return true;
         }
      } catch (JSONException e) {
         Log.i(this.mTag, String.format("%s call failed due to invalid input", functionName));
         this.invokeCallbackWithError(functionName, validatedParams, JSONUtils.serializeObjectToJson(JavaScriptBridgeErrorConstants.INPUT_ERROR), "Unauthorized to call");
         return false;
      } catch (Exception e) {
         Log.i(this.mTag, String.format("%s call failed due exception being thrown while authenticating the call", functionName));
         this.invokeCallbackWithError(functionName, validatedParams, JSONUtils.serializeObjectToJson(JavaScriptBridgeErrorConstants.GENERAL_ERROR), "Unauthorized to call");
         return false;
      }
   }

   /**
    * Refuses a callingId that still has a pending token and caps the map, then stores a fresh UUID
    * for the id and asks the page to retry.
    */
   public final void injectToken(final String callingId, final String namespace, final String functionName, final String validatedParams) {
      try {
         if (this.mTokenMap.containsKey(callingId)) {
            Log.i(this.mTag, String.format("%s inject token failed because the token map already contains an entry for the callbackId.", functionName));
            this.mMetricsEmitter.incrementCounterAndRecord(namespace + ":" + functionName + ":TokenAlreadyInjected");
            this.invokeCallbackWithError(functionName, validatedParams, JSONUtils.serializeObjectToJson(JavaScriptBridgeErrorConstants.GENERAL_ERROR), "Unauthorized to call");
            return;
         }

         // For example, with 15 tokens pending, a 16th call is rejected until entries are used or
         // expire.
         if (this.mTokenMap.size() >= 15) {
            Log.i(this.mTag, String.format("%s inject token failed due to too many token keys in the token map.", functionName));
            this.mMetricsEmitter.incrementCounterAndRecord(namespace + ":" + functionName + ":TooManyTokens");
            this.invokeCallbackWithError(functionName, validatedParams, JSONUtils.serializeObjectToJson(JavaScriptBridgeErrorConstants.GENERAL_ERROR), "Unauthorized to call");
            return;
         }

         // The token is placed in a hidden div so only the page itself can read it back
         String iFrameTokenUuid = UUID.randomUUID().toString();
         // The callingId becomes the div id; the regex check in invokeWithEncoding limits it to
         // word characters, so it cannot end the quoted strings in this script.
         this.mWebView.evaluateJavascript("javascript: var newDiv = document.createElement(\"div\");newDiv.innerText = \"" + iFrameTokenUuid + "\";" + "newDiv.setAttribute(\"id\",\"" + callingId + "\");" + "newDiv.style.display=\"none\";" + "document.body.appendChild(newDiv);", this.mJSValueCallback);
         this.mTokenMap.put(callingId, iFrameTokenUuid);
         (new Handler(Looper.getMainLooper())).postDelayed(new Runnable() {
            // Drops the entry after 10000 ms (ten seconds) on the main looper, so a token that is
            // never presented does not stay in the map; removal is by key only.
            @Override
            public final void run() {
               JavaScriptBridgeCommonV2.this.mTokenMap.remove(callingId);
            }
         }, 10000L);
         // The page receives the callingId and the original function and namespace, so it can read
         // the hidden div and repeat the call with the token.
         JSONObject functionParam = new JSONObject();
         functionParam.put("callingId", callingId);
         functionParam.put("originalFunction", functionName);
         functionParam.put("originalNamespace", namespace);
         this.loadCallbackFunction("injectTokenCallbackV2", validatedParams, functionParam.toString());
      } catch (Exception e) {
         Log.i(this.mTag, String.format("%s inject token call failed because an exception was thrown.", functionName));
         this.mMetricsEmitter.incrementCounterAndRecord(namespace + ":" + functionName + ":InjectTokenException");
         this.invokeCallbackWithError(functionName, validatedParams, JSONUtils.serializeObjectToJson(JavaScriptBridgeErrorConstants.GENERAL_ERROR), "Unauthorized to call");
      }
   }

   /**
    * The first argument is the page function's name, and the script calls it only if it exists as
    * a function, so a missing callback is silently skipped. The param and the base64url-encoded
    * result are passed as single-quoted strings, and evaluation is posted to the main thread.
    */
   public final void loadCallbackFunction(String namespace, String param, String result) {
      Log.i(this.mTag, "loadCallbackFunction");
      final String callbackJavascript = String.format("javascript:if (typeof %1$s !== 'undefined' && typeof %1$s === 'function'){%1$s('%2$s','%3$s');}", namespace, param, StringUtils.encodeToBase64URL(result));
      ThreadUtils.runOnMainThread(new Runnable() {
         @Override
         public final void run() {
            JavaScriptBridgeCommonV2.this.mWebView.evaluateJavascript(callbackJavascript, JavaScriptBridgeCommonV2.this.mJSValueCallback);
         }
      });
   }

   public final void invokeCallbackWithError(String functionName, final String validatedParams, final String errorJsonString, final String errorMessage) {
      // Functions that the evaluator marks as boolean-returning receive the plain string "false"
      // instead of an error object.
      if (this.mFunctionEvaluator.shouldFunctionReturnBoolean(functionName)) {
         this.loadCallbackFunction("mapJSCallbackV2", validatedParams, String.valueOf(false));
      } else {
         this.loadCallbackFunctionWithErrorMessage(validatedParams, errorJsonString, errorMessage);
      }

   }

   /**
    * Adds an "errorDetails" object built from the message to the error JSON. If the details cannot
    * be serialised, an empty object is used; if errorJsonString itself cannot be parsed, the
    * general error is sent without details.
    */
   public final void loadCallbackFunctionWithErrorMessage(final String validatedParams, final String errorJsonString, final String errorMessage) {
      try {
         JSONObject json = new JSONObject(errorJsonString);
         JSONObject jsonDetails = new JSONObject();

         try {
            JavaScriptBridgeErrorDetails details = JavaScriptBridgeErrorDetails.builder().mapErrorMessage(errorMessage).build();
            details.getClass();
            String jsonBuilderString = JSONUtils.serializeObjectToJson(details);
            jsonDetails = new JSONObject(jsonBuilderString);
         } catch (JSONException e) {
            Log.e(this.mTag, "Error assembling errorDetails Json, this shouldn't happen");
         }

         json.put("errorDetails", jsonDetails);
         this.loadCallbackFunction("mapJSCallbackV2", validatedParams, json.toString());
      } catch (Exception e) {
         JavaScriptBridgeError generalError = JavaScriptBridgeErrorConstants.GENERAL_ERROR;
         generalError.getClass();
         this.loadCallbackFunction("mapJSCallbackV2", validatedParams, JSONUtils.serializeObjectToJson(generalError));
      }

   }
}
