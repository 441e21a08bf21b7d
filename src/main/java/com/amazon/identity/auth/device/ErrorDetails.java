/*
 * Holds an error's code, type and index, replacing null or empty inputs with fixed placeholder
 * text so no field is empty.
 */
package com.amazon.identity.auth.device;

import android.text.TextUtils;

public final class ErrorDetails {
    public final String errorCode;
    public final String errorIndex;
    public final String errorType;

    /**
     * The argument order is code, type, index, which differs from the order the fields are
     * declared in.
     */
    public ErrorDetails(String errorCode, String errorType, String errorIndex) {
        this.errorCode = TextUtils.isEmpty(errorCode) ? "Unrecognized" : errorCode;
        this.errorType = TextUtils.isEmpty(errorType) ? "Unrecognized" : errorType;
        this.errorIndex = TextUtils.isEmpty(errorIndex) ? "No error index" : errorIndex;
    }
}
