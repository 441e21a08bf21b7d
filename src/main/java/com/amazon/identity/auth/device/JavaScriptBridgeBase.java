/*
 * Common base for WebView bridges. It supplies a shared metrics emitter that forwards each key to
 * MetricsHelper.recordMetric and a function evaluator that answers false for every function name,
 * and it hands each bridge a fresh synchronized map on construction.
 */
package com.amazon.identity.auth.device;

import android.webkit.WebView;

import com.amazon.identity.mobi.common.javascript.JavaScriptBridgeCommon;
import com.amazon.identity.mobi.common.javascript.JavaScriptBridgeCommonV2;
import com.amazon.identity.mobi.common.utils.MetricsEmitter;

import java.util.Collections;
import java.util.HashMap;

/**
 * Base class for the WebView to JavaScript bridges.
 */
public abstract class JavaScriptBridgeBase extends JavaScriptBridgeCommonV2 {

    public static final DefaultMetricsEmitter metricsEmitter = new DefaultMetricsEmitter();
    public static final AlwaysFalseFunctionEvaluator functionEvaluator = new AlwaysFalseFunctionEvaluator();

    private static final class DefaultMetricsEmitter implements MetricsEmitter {
        @Override
        public void incrementCounterAndRecord(String key) {
            MetricsHelper.recordMetric(key);
        }
    }

    private static final class AlwaysFalseFunctionEvaluator implements JavaScriptBridgeCommon.FunctionEvaluator {
        @Override
        public boolean shouldFunctionReturnBoolean(final String functionName) {
            return false;
        }
    }

    public JavaScriptBridgeBase(final WebView webView, final String javascriptBridgeName) {
        // Each bridge gets its own map, wrapped with Collections.synchronizedMap so single calls
        // on it are serialized when it is touched from more than one thread.
        super(webView, javascriptBridgeName, Collections.synchronizedMap(new HashMap<>()));
    }

}
