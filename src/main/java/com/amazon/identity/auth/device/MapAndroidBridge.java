package com.amazon.identity.auth.device;

import android.content.Context;
import android.content.IntentFilter;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.amazon.identity.auth.device.framework.MAPSmsReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "MAPAndroidJSBridge" object of the library's web flows: tells the page about the app, and
 * (when the flow has an SMS receiver) starts listening for the verification SMS the page asks for.
 */
public final class MapAndroidBridge {
    private final WebView webView;
    private final MAPSmsReceiver smsReceiver;

    public MapAndroidBridge(WebView webView, MAPSmsReceiver smsReceiver) {
        this.webView = webView;
        this.smsReceiver = smsReceiver;
    }

    @JavascriptInterface
    public String getNativeInfo() {
        try {
            return new JSONObject()
                    .put("packageName", webView.getContext().getPackageName())
                    .put("mapVersion", SdkVersion.getVersionString())
                    .put("smsAutoread", smsReceiver != null)
                    .toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** Starts listening for the verification SMS; false when this flow reads no SMS. */
    @JavascriptInterface
    public boolean listenForVerificationSms() {
        if (smsReceiver == null) {
            return false;
        }
        Context context = webView.getContext().getApplicationContext();
        ReceiverCompat.registerReceiverCompat(AppContext.getInstance(context), smsReceiver,
                new IntentFilter(MAPSmsReceiver.ACTION_SMS_RETRIEVED));
        return true;
    }
}
