/*
 * Tears down the profile picker bridge's WebView when run. It removes the child views, destroys
 * the WebView and then clears the reference.
 */
package com.amazon.identity.auth.device;

import com.amazon.identity.mobi.common.javascript.JavaScriptBridgeCommonV2;

public final class WebViewDestroyer implements Runnable {
    public final ProfilePickerJavaScriptBridge bridge;

    public WebViewDestroyer(ProfilePickerJavaScriptBridge profilePickerJavaScriptBridge) {
        this.bridge = profilePickerJavaScriptBridge;
    }

    @Override // java.lang.Runnable
    public final void run() {
        JavaScriptBridgeCommonV2 bridge = this.bridge;
        bridge.mWebView.removeAllViews();
        bridge.mWebView.destroy();
        // Clearing the field means a second run would throw a NullPointerException, so it must run
        // only once per WebView.
        bridge.mWebView = null;
    }
}
