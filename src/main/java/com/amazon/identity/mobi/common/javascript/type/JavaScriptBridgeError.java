/*
 * Immutable bridge error that pairs a string code with a details object, built through a fluent
 * builder and turned into JSON by toString. Each builder setter stores its value and returns the
 * same builder for chaining. build copies the current values into a new error, so one builder can
 * produce several errors.
 */
package com.amazon.identity.mobi.common.javascript.type;

import com.amazon.identity.mobi.common.utils.json.JSONUtils;

public final class JavaScriptBridgeError {
    /**
     * Read by JSONUtils through reflection, which drops the leading m, so this becomes the
     * errorCode key.
     */
    public final String mErrorCode;
    public final JavaScriptBridgeErrorDetails mErrorDetails;

    public JavaScriptBridgeError(String mErrorCode, JavaScriptBridgeErrorDetails mErrorDetails) {
        this.mErrorCode = mErrorCode;
        this.mErrorDetails = mErrorDetails;
    }

    public static JavaScriptBridgeErrorBuilder builder() {
        return new JavaScriptBridgeErrorBuilder();
    }

    public String getErrorCode() {
        return mErrorCode;
    }

    public JavaScriptBridgeErrorDetails getErrorDetails() {
        return mErrorDetails;
    }

    @Override
    public final String toString() {
        // For INPUT_ERROR this gives errorCode Input_Error and a nested errorDetails object
        // holding mapErrorMessage, with no platformExceptionMessage key. It returns null if
        // serialization throws a JSONException.
        return JSONUtils.serializeObjectToJson(this);
    }

    /**
     * Both fields start as null, so any part that is never set builds to null and is left out of
     * the error's JSON.
     */
    public static final class JavaScriptBridgeErrorBuilder {
        private String errorCode;
        private JavaScriptBridgeErrorDetails errorDetails;

        public JavaScriptBridgeErrorBuilder() {
        }

        public JavaScriptBridgeError build() {
            return new JavaScriptBridgeError(errorCode, errorDetails);
        }

        public JavaScriptBridgeErrorBuilder errorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        public JavaScriptBridgeErrorBuilder errorDetails(JavaScriptBridgeErrorDetails errorDetails) {
            this.errorDetails = errorDetails;
            return this;
        }

        @Override
        public String toString() {
            // Plain debug text, not JSON, unlike the toString of the built error.
            return "JavaScriptBridgeError.JavaScriptBridgeErrorBuilder(errorCode=" + errorCode + ", errorDetails="
                    + errorDetails + ")";
        }
    }
}
