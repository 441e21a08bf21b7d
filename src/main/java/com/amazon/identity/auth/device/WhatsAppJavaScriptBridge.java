/*
 * Gives WebView JavaScript two WhatsApp autoread calls under the IDENTITY_MOBILE_WHATSAPP
 * namespace. isWhatsAppAutoreadEnabled asks the WhatsAppAutoreadHelper singleton for support info,
 * and retrieveWhatsAppAutoreadOTP registers receivers for zero-tap OTPs, one-tap OTPs and errors.
 * Results are delivered to the consumer objects; the callbacks here read neither the incoming JSON
 * nor the promise.
 */
package com.amazon.identity.auth.device;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.amazon.identity.mobi.common.javascript.AsyncJavaScriptCall;
import com.amazon.identity.mobi.common.javascript.Promise;

import org.json.JSONObject;

public final class WhatsAppJavaScriptBridge extends JavaScriptBridgeBase
{
    /**
     * Application context taken from the WebView, passed to the helper on each call.
     */
    public final Context appContext;
    
    public WhatsAppJavaScriptBridge(final WebView webView) {
        super(webView, "WhatsAppJavaScriptBridge");
        this.appContext = webView.getContext().getApplicationContext();
    }
    
    @JavascriptInterface
    public void isWhatsAppAutoreadEnabled(final String s) {
        this.invokeWithEncoding("IDENTITY_MOBILE_WHATSAPP", "isWhatsAppAutoreadEnabled", s, new AsyncJavaScriptCall() {
            @Override
            public void run(final JSONObject jsonObject, final Promise promise, final String s) {
                Logger.info("WhatsAppJavaScriptBridge", "isWhatsAppAutoreadEnabled called");
                final WhatsAppJavaScriptBridge bridge = WhatsAppJavaScriptBridge.this;
                final AutoreadSupportConsumer autoreadSupportConsumer = new AutoreadSupportConsumer();
                // A new support consumer is made for each call and handed to the helper, which
                // delivers the support info to it.
                WhatsAppAutoreadHelper.getInstance().retrieveSupportInfo(bridge.appContext, autoreadSupportConsumer);
            }
        });
    }
    
    @JavascriptInterface
    public void retrieveWhatsAppAutoreadOTP(final String s) {
        this.invokeWithEncoding("IDENTITY_MOBILE_WHATSAPP", "retrieveWhatsAppAutoreadOTP", s, new AsyncJavaScriptCall() {
            @Override
            public void run(final JSONObject jsonObject, final Promise promise, final String s) {
                Logger.info("WhatsAppJavaScriptBridge", "retrieveWhatsAppAutoreadOTP called");
                final WhatsAppJavaScriptBridge bridge = WhatsAppJavaScriptBridge.this;
                final ZeroTapOtpConsumer zeroTapOtpConsumer = new ZeroTapOtpConsumer();
                final OneTapOtpConsumer oneTapOtpConsumer = new OneTapOtpConsumer();
                final AutoreadErrorConsumer autoreadErrorConsumer = new AutoreadErrorConsumer();
                // Each call creates a fresh set of three consumers and passes them together in a
                // single registration.
                WhatsAppAutoreadHelper.getInstance().registerOtpReceivers(bridge.appContext, zeroTapOtpConsumer, oneTapOtpConsumer, autoreadErrorConsumer);
            }
        });
    }
}
