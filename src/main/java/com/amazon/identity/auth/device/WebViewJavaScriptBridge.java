/*
 * Abstract base for a WebView JavaScript bridge that passes the shared V2 bridge a synchronized
 * map, a metrics emitter that forwards counter names to MetricsHelper, and an evaluator marking
 * two WebAuthn functions as boolean-returning. A static helper turns JavaScript on for a WebView
 * that had it off, logging a metric first.
 */
package com.amazon.identity.auth.device;

import android.webkit.WebView;

import com.amazon.identity.mobi.common.javascript.JavaScriptBridgeCommon;
import com.amazon.identity.mobi.common.javascript.JavaScriptBridgeCommonV2;
import com.amazon.identity.mobi.common.utils.MetricsEmitter;

import java.util.Collections;
import java.util.HashMap;

@Deprecated
public abstract class WebViewJavaScriptBridge extends JavaScriptBridgeCommonV2 {
    public static final MetricsRecorder metricsRecorder = new MetricsRecorder();
    public static final WebAuthnFunctionEvaluator functionEvaluator = new WebAuthnFunctionEvaluator();

    public static final class MetricsRecorder implements MetricsEmitter {
        @Override
        public final void incrementCounterAndRecord(String metricName) {
            MetricsHelper.recordMetric(metricName);
        }
    }

    // WebAuthn availability checks report their result as a boolean
    public static final class WebAuthnFunctionEvaluator implements JavaScriptBridgeCommon.FunctionEvaluator {
        @Override
        public final boolean shouldFunctionReturnBoolean(String funcName) {
            // Exact, case-sensitive match; any other name, including null, yields false because
            // equals is called on the literal.
            return "isUserVerifyingPlatformAuthenticatorAvailable".equals(funcName)
                    || "isAuthenticatorCredentialAvailable".equals(funcName);
        }
    }

    public WebViewJavaScriptBridge(final WebView webView, final String bridgeName) {
        // Collections.synchronizedMap synchronizes each single map operation, but iterating the
        // map still needs a lock on the map itself.
        super(webView, bridgeName, Collections.synchronizedMap(new HashMap<>()));
    }

    public static void ensureJavaScriptEnabled(final WebView webView) {
        if (!webView.getSettings().getJavaScriptEnabled()) {
            // The metric name ends with the host package name, so each app that disabled
            // JavaScript is counted separately.
            Logger.logWithMetric(
                    "JavaScriptBridgeBase",
                    webView.getContext().getPackageName()
                            + " disabled the JavaScript on WebView. MAP will enable the JavaScript.",
                    "MAPWebViewJavaScriptOriginallyDisabled:" + webView.getContext().getPackageName());
            // Reached only when JavaScript was off, so an already-enabled WebView produces no log
            // and no metric.
            webView.getSettings().setJavaScriptEnabled(true);
        }
    }
}
