/*
 * Lets JavaScript in a WebView ask for native details under the bridge name
 * "MAPJavaScriptBridgeV2". A call to getNativeInfo builds one JSON object holding the app's
 * package and version, the Android platform, a fixed library version string and the bridge version
 * 1. The object goes back through the promise as a string. JSON errors are reported as input
 * errors and any other exception as a general error. When platform-authenticator checking is
 * enabled, a FIDO2 availability query is also started, but the reply does not wait for it.
 */
package com.amazon.identity.auth.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.amazon.identity.mobi.common.javascript.AsyncJavaScriptCall;
import com.amazon.identity.mobi.common.javascript.JavaScriptBridgeErrorConstants;
import com.amazon.identity.mobi.common.javascript.Promise;
import com.amazon.identity.mobi.common.utils.json.JSONUtils;
import com.google.android.gms.fido.Fido;
import com.google.android.gms.fido.fido2.Fido2ApiClient;
import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

public final class MapJavaScriptBridgeV2 extends JavaScriptBridgeBase {
    /**
     * The application context rather than the WebView's context, so the bridge does not keep the
     * WebView's activity alive through this field.
     */
    public final Context appContext;

    public MapJavaScriptBridgeV2(WebView webView) {
        super(webView, "MAPJavaScriptBridgeV2");
        this.appContext = webView.getContext().getApplicationContext();
    }

    /**
     * Callable from page script. The raw string argument goes to invokeWithEncoding along with the
     * work to run for it.
     */
    @JavascriptInterface
    public void getNativeInfo(String str) {
        invokeWithEncoding("IDENTITY_MOBILE", "getNativeInfo", str, new AsyncJavaScriptCall() {
            @Override // com.amazon.identity.mobi.common.javascript.AsyncJavaScriptCall
            public final void run(JSONObject jSONObject, Promise promise, String str2) {
                try {
                    Logger.logInfo("MAPJavaScriptBridgeV2", String.format("MAPJavaScriptBridgeV2 getNativeInfo method is called", new Object[0]));
                    JSONObject jSONObject2 = new JSONObject();
                    Context applicationContext = MapJavaScriptBridgeV2.this.appContext;
                    Context applicationContext2 = MapJavaScriptBridgeV2.this.appContext;
                    JSONObject appInfo = MapJavaScriptBridgeV2.getAppInfo(applicationContext);
                    JSONObject platformInfo = MapJavaScriptBridgeV2.getPlatformInfo();
                    JSONObject jSONObject3 = new JSONObject();
                    boolean mapFlag = MapBuildInfo.enabledFlag;
                    jSONObject3.put("mapVersion", "20250923N");
                    jSONObject2.put("appInfo", appInfo).put("platformInfo", platformInfo).put("mapInfo", jSONObject3);
                    jSONObject2.put("jsBridgeVersion", 1);
                    // With checking disabled, the info is returned at once and no FIDO client is
                    // touched.
                    if (!AppUtils.isPlatformAuthenticatorCheckEnabled(applicationContext2)) {
                        promise.setResult(jSONObject2.toString());
                        return;
                    }
                    // On this path the authenticator query is started and the built info is then
                    // delivered to the page.
                    MapJavaScriptBridgeV2.checkPlatformAuthenticator(applicationContext2);
                    promise.setResult(jSONObject2.toString());
                } catch (JSONException unused) {
                    promise.setResultWithError(JSONUtils.serializeObjectToJson(JavaScriptBridgeErrorConstants.INPUT_ERROR), "JSONException while parsing input");
                } catch (Exception e) {
                    Logger.logError("MAPJavaScriptBridgeV2", e.getMessage());
                    promise.setResultWithError(JSONUtils.serializeObjectToJson(JavaScriptBridgeErrorConstants.GENERAL_ERROR), "Exception occurred while calling API");
                }
            }
        });
    }

    /**
     * Starts the asynchronous FIDO2 query and returns at once. The success and failure listeners
     * receive the outcome later, on their own.
     */
    public static void checkPlatformAuthenticator(Context context) throws Exception {
        Fido2ApiClient fido2ApiClient = Fido.getFido2ApiClient(context);
        Task<Boolean> isUserVerifyingPlatformAuthenticatorAvailable = fido2ApiClient.isUserVerifyingPlatformAuthenticatorAvailable();
        isUserVerifyingPlatformAuthenticatorAvailable.addOnSuccessListener(new BooleanSuccessListener());
        isUserVerifyingPlatformAuthenticatorAvailable.addOnFailureListener(new TaskFailureListener());
    }

    /**
     * Builds {identifier, version, versionCode}. putOpt ignores a null value, so when the package
     * lookup fails, "version" and "versionCode" are left out rather than set to null.
     */
    public static JSONObject getAppInfo(Context context) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("identifier", context.getPackageName());
        PackageManager packageManager = context.getPackageManager();
        String str = null;
        try {
            str = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logErrorWithCause("MAPJavaScriptBridgeV2", "Failed to get version name, returning null", e);
        }
        jSONObject.putOpt("version", str);
        // A second lookup for the code. If it fails, versionCode is omitted on its own, whatever
        // the name lookup did.
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logErrorWithCause("MAPJavaScriptBridgeV2", "Failed to get version code, returning null", e);
        }
        jSONObject.putOpt("versionCode", packageInfo != null ? Integer.valueOf(packageInfo.versionCode) : null);
        return jSONObject;
    }

    public static JSONObject getPlatformInfo() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("name", "Android");
        // SDK level as a string, for example "34" rather than the number 34.
        jSONObject.put("version", String.valueOf(Build.VERSION.SDK_INT));
        jSONObject.put("manufacturer", Build.MANUFACTURER);
        // A fixed false in this object. The FIDO query started elsewhere does not update it.
        jSONObject.put("isUserVerifyingPlatformAuthenticatorAvailable", false);
        return jSONObject;
    }
}
