/*
 * Describes a request error as a numeric code, a type string that names its group, and a message.
 * Each group is a subclass whose private constructor makes its public constants the only instances
 * of that subclass. MAPErrorCallbackHelper writes the three fields into a bundle and fromBundle
 * reads them back, so whoever reads an error bundle can rebuild the error without knowing its
 * group in advance. Codes are grouped by range: common errors are 1 to 8, account errors are in
 * the 100s, token errors in the 200s, attribute errors in the 300s and actor errors in the 400s.
 */
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

/**
 * An error a request can end with: a code, a type (the group it belongs to) and a message. Error
 * bundles carry the three under the KEY_ERROR_* keys, and the code and message also under the
 * older sso keys.
 */
public class MAPError {
    /**
     * fromBundle reads these three keys; the two sso keys below are written alongside them but
     * never read here.
     */
    public static final String KEY_ERROR_CODE = "com.amazon.map.error.errorCode";
    public static final String KEY_ERROR_MESSAGE = "com.amazon.map.error.errorMessage";
    public static final String KEY_ERROR_TYPE = "com.amazon.map.error.errorType";
    public static final String KEY_SSO_ERROR_CODE = "com.amazon.dcp.sso.ErrorCode";
    public static final String KEY_SSO_ERROR_MESSAGE = "com.amazon.dcp.sso.ErrorMessage";

    private final int mErrorCode;
    private final String mErrorType;
    private final String mErrorMessage;

    /**
     * Protected, so only the group subclasses below and fromBundle build errors; the type string
     * is fixed per subclass, e.g. every AccountError has the type "AccountError".
     */
    protected MAPError(int errorCode, String errorType, String errorMessage) {
        mErrorCode = errorCode;
        mErrorType = errorType;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorType() {
        return mErrorType;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    /** The error an error bundle names; null for a bundle without an error code. */
    public static MAPError fromBundle(Bundle errorBundle) {
        // The code alone decides: a bundle that carries only the sso keys, or a type and message
        // without a code, gives null.
        if (errorBundle == null || !errorBundle.containsKey(KEY_ERROR_CODE)) {
            return null;
        }
        // The result is a plain MAPError, not the group constant, so compare it to a constant by
        // getErrorCode and type, not by ==; BAD_REQUEST, for example, reads back as code 4 with
        // type "CommonError".
        return new MAPError(errorBundle.getInt(KEY_ERROR_CODE), errorBundle.getString(KEY_ERROR_TYPE),
                errorBundle.getString(KEY_ERROR_MESSAGE));
    }

    public static final class CommonError extends MAPError {
        public static final CommonError INTERNAL_ERROR = new CommonError(1, "Internal error");
        public static final CommonError NETWORK_ERROR = new CommonError(2, "Network error");
        public static final CommonError SERVER_ERROR = new CommonError(3, "Server error");
        public static final CommonError BAD_REQUEST = new CommonError(4, "Bad request");
        public static final CommonError PARSE_ERROR = new CommonError(5, "Parse error");
        public static final CommonError INVALID_RESPONSE = new CommonError(6, "Invalid response");
        public static final CommonError OPERATION_CANCELLED = new CommonError(7, "Operation cancelled");
        public static final CommonError FEATURE_NOT_IMPLEMENTED = new CommonError(8, "Feature not implemented");

        private CommonError(int errorCode, String errorMessage) {
            super(errorCode, "CommonError", errorMessage);
        }
    }

    /**
     * MAPAccountManager reports these when registerAccount or deregisterAccount fails.
     */
    public static final class AccountError extends MAPError {
        public static final AccountError ACCOUNT_NOT_FOUND = new AccountError(101, "Account not found");
        public static final AccountError REGISTER_FAILED = new AccountError(102, "Registration failed");
        public static final AccountError DEREGISTER_FAILED = new AccountError(103, "Deregistration failed");

        private AccountError(int errorCode, String errorMessage) {
            super(errorCode, "AccountError", errorMessage);
        }
    }

    public static final class TokenError extends MAPError {
        public static final TokenError TOKEN_NOT_AVAILABLE = new TokenError(201, "Token not available");
        public static final TokenError COOKIES_NOT_AVAILABLE = new TokenError(202, "Cookies not available");

        private TokenError(int errorCode, String errorMessage) {
            super(errorCode, "TokenError", errorMessage);
        }
    }

    public static final class AttributeError extends MAPError {
        public static final AttributeError ATTRIBUTE_NOT_AVAILABLE = new AttributeError(301, "Attribute not available");

        private AttributeError(int errorCode, String errorMessage) {
            super(errorCode, "AttributeError", errorMessage);
        }
    }

    public static final class ActorError extends MAPError {
        public static final ActorError GET_ACTOR_ACCESS_TOKEN_FAILED = new ActorError(401, "Getting the actor access token failed");

        private ActorError(int errorCode, String errorMessage) {
            super(errorCode, "ActorError", errorMessage);
        }
    }
}
