package com.amazon.weblab.mobile.model;

/**
 * A weblab operation failed: the service, the cache or the request itself.
 */
public class MobileWeblabException extends Exception {
    public MobileWeblabException(final String message) {
        super(message);
    }

    public MobileWeblabException(final Throwable cause) {
        super(cause);
    }

    public MobileWeblabException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
