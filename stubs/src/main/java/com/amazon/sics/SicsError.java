/*
 * Stand-in for the shared image cache service client (com.amazon.sics): what went wrong with an image.
 */
package com.amazon.sics;

public class SicsError {
    private final String mErrorType;
    private final String mErrorCause;
    private final String mDescription;

    public SicsError(String errorType, String errorCause, String description) {
        mErrorType = errorType;
        mErrorCause = errorCause;
        mDescription = description;
    }

    public String getErrorType() {
        return mErrorType;
    }

    public String getErrorCause() {
        return mErrorCause;
    }

    public String getDescription() {
        return mDescription;
    }
}
