/*
 * Holds two shared bridge errors, built once when the class loads, so callers can return a ready
 * error without building a new one. Each pairs a fixed error code with details that carry only a
 * map error message. The static block builds two more errors through the same builders.
 */
package com.amazon.identity.mobi.common.javascript;

import com.amazon.identity.mobi.common.javascript.type.JavaScriptBridgeError;
import com.amazon.identity.mobi.common.javascript.type.JavaScriptBridgeErrorDetails;

public final class JavaScriptBridgeErrorConstants {
    /**
     * The platform exception message is never set, so it stays null and JSONUtils leaves that key
     * out of the JSON.
     */
    public static final JavaScriptBridgeError INPUT_ERROR = JavaScriptBridgeError.builder().errorCode("Input_Error").errorDetails(JavaScriptBridgeErrorDetails.builder().mapErrorMessage("The API input is invalid JSON").build()).build();
    public static final JavaScriptBridgeError GENERAL_ERROR = JavaScriptBridgeError.builder().errorCode("General_Error").errorDetails(JavaScriptBridgeErrorDetails.builder().mapErrorMessage("An internal MAP error exception occurred").build()).build();

    static {
        // These errors are built but not kept as constants.
        JavaScriptBridgeError.builder().errorCode("Not_Supported").errorDetails(JavaScriptBridgeErrorDetails.builder().mapErrorMessage("This call is unsupported in MAP").build()).build();
        JavaScriptBridgeError.builder().errorCode("Service_Error").errorDetails(JavaScriptBridgeErrorDetails.builder().mapErrorMessage("A backend service error occurred").build()).build();
    }
}
