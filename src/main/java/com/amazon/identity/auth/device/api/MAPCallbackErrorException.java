package com.amazon.identity.auth.device.api;

import android.os.Bundle;

/**
 * Thrown (unchecked, as Future.get declares no other) by MAPFuture.get when the request ended with an error; carries the error bundle.
 */
public class MAPCallbackErrorException extends RuntimeException {
    private final Bundle mErrorBundle;

    public MAPCallbackErrorException(Bundle errorBundle) {
        super(errorBundle == null ? null : errorBundle.getString(MAPError.KEY_ERROR_MESSAGE));
        mErrorBundle = errorBundle;
    }

    public Bundle getErrorBundle() {
        return mErrorBundle;
    }

    public MAPError getError() {
        return MAPError.fromBundle(mErrorBundle);
    }
}
