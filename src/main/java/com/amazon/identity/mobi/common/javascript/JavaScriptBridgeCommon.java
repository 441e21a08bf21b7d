package com.amazon.identity.mobi.common.javascript;

/**
 * Types shared by the JavaScript bridges.
 */
public final class JavaScriptBridgeCommon {
    private JavaScriptBridgeCommon() {
    }

    /** Says which bridge functions hand their result to the page as a boolean. */
    public interface FunctionEvaluator {
        boolean shouldFunctionReturnBoolean(String functionName);
    }
}
