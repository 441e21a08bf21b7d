/*
 * Stand-in for the profile service client (com.amazon.prism.management.exceptions): a failed
 * profile request, with a status code and a sub-error code.
 */
package com.amazon.prism.management.exceptions;

public class ProfileOperationException extends Exception {
    private final int mStatusCode;
    private final String mSubErrorCode;

    public ProfileOperationException(String message, int statusCode, String subErrorCode) {
        super(message);
        mStatusCode = statusCode;
        mSubErrorCode = subErrorCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public String getSubErrorCode() {
        return mSubErrorCode;
    }
}
