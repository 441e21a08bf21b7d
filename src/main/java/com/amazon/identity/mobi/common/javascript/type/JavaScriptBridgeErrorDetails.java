/*
 * Immutable details for a bridge error: an optional platform exception message and a map error
 * message. They are built through a chained builder and rendered as JSON by reflection. A null
 * message is left out of the JSON, so details built with only one setter serialize to a single
 * key.
 */
package com.amazon.identity.mobi.common.javascript.type;

import com.amazon.identity.mobi.common.utils.json.JSONUtils;

public final class JavaScriptBridgeErrorDetails {
    /**
     * JSONUtils drops the leading m, so this serializes as platformExceptionMessage.
     */
    public final String mPlatformExceptionMessage;
    public final String mMapErrorMessage;

    /**
     * The platform message comes first here, the reverse of the builder's field order, so any
     * caller of this constructor must pass the arguments in this order.
     */
    public JavaScriptBridgeErrorDetails(String mPlatformExceptionMessage, String mMapErrorMessage) {
        this.mPlatformExceptionMessage = mPlatformExceptionMessage;
        this.mMapErrorMessage = mMapErrorMessage;
    }

    public static JavaScriptBridgeErrorDetailsBuilder builder() {
        return new JavaScriptBridgeErrorDetailsBuilder();
    }

    public String getMapErrorMessage() {
        return mMapErrorMessage;
    }

    public String getPlatformExceptionMessage() {
        return mPlatformExceptionMessage;
    }

    @Override
    public final String toString() {
        // Returns null instead of throwing when serialization fails.
        return JSONUtils.serializeObjectToJson(this);
    }

    public static final class JavaScriptBridgeErrorDetailsBuilder {
        private String mapErrorMessage;
        private String platformExceptionMessage;

        public JavaScriptBridgeErrorDetailsBuilder() {
        }

        public JavaScriptBridgeErrorDetails build() {
            // The builder's fields are passed in the constructor's order: platform message, then
            // map message.
            return new JavaScriptBridgeErrorDetails(platformExceptionMessage, mapErrorMessage);
        }

        public JavaScriptBridgeErrorDetailsBuilder mapErrorMessage(String mapErrorMessage) {
            this.mapErrorMessage = mapErrorMessage;
            return this;
        }

        public JavaScriptBridgeErrorDetailsBuilder platformExceptionMessage(String platformExceptionMessage) {
            this.platformExceptionMessage = platformExceptionMessage;
            return this;
        }

        @Override
        public String toString() {
            return "JavaScriptBridgeErrorDetails.JavaScriptBridgeErrorDetailsBuilder(platformExceptionMessage="
                    + platformExceptionMessage + ", mapErrorMessage=" + mapErrorMessage + ")";
        }
    }
}
