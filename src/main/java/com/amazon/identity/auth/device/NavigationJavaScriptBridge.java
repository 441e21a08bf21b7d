/*
 * Gives WebView JavaScript a cancelWithNavigationUrl call that records the page's requested
 * navigateToUrl in the shared result bundle and then starts NavigationCancelTask. The call goes
 * through the base class's invokeWithEncoding under the IDENTITY_MOBILE_NAVIGATION namespace,
 * whose callback receives a JSONObject and a Promise.
 */
package com.amazon.identity.auth.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.amazon.identity.mobi.common.javascript.AsyncJavaScriptCall;
import com.amazon.identity.mobi.common.javascript.Promise;

import org.json.JSONException;
import org.json.JSONObject;

public final class NavigationJavaScriptBridge extends JavaScriptBridgeBase
{
    public final Runnable completionCallback;
    public final Bundle resultBundle;
    
    public NavigationJavaScriptBridge(final WebView webView, final Bundle resultBundle, final Runnable completionCallback) {
        super(webView, "NavigationJavaScriptBridge");
        this.completionCallback = completionCallback;
        this.resultBundle = resultBundle;
    }
    
    @JavascriptInterface
    public void cancelWithNavigationUrl(final String s) {
        this.invokeWithEncoding("IDENTITY_MOBILE_NAVIGATION", "cancelWithNavigationUrl", s, new AsyncJavaScriptCall() {
            @Override
            public void run(final JSONObject jsonObject, final Promise promise, final String s) {
                Logger.info("NavigationJavaScriptBridge", "cancelWithNavigationUrl invoked");
                NavigationJavaScriptBridge navigationJavaScriptBridge;
                // Without a result bundle there is nowhere to store the URL, so the call returns
                // silently.
                if ((navigationJavaScriptBridge = NavigationJavaScriptBridge.this).resultBundle == null) {
                    return;
                }
                try {
                    // getString throws JSONException when navigateToUrl is absent; the catch then
                    // rejects the promise with a General_Error payload.
                    final String string = jsonObject.getString("navigateToUrl");
                    // An empty URL is ignored: nothing is stored and no cancel task runs.
                    if (TextUtils.isEmpty(string)) {
                        Logger.info("NavigationJavaScriptBridge", "Navigate to url is empty");
                        return;
                    }
                    navigationJavaScriptBridge.resultBundle.putString("cancelWithNavigationUrl", string);
                    // The URL is stored first so it is already in the bundle when
                    // NavigationCancelTask runs; off the main thread that task runs inline here.
                    MainThreadRunner.runInBackground(new NavigationCancelTask(navigationJavaScriptBridge));
                }
                catch (JSONException ex2) {
                    Logger.error("NavigationJavaScriptBridge", "cancelWithNavigationUrl failed with exception: ", ex2);
                    promise.setResultWithError("{\"error\":\"General_Error\",\"errorMessage\":\"An internal MAP error exception occurred\"}", "JSONException occurred while retrieving navigate to URL");
                }
            }
        });
    }
}
