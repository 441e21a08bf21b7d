/*
 * Turns a MAPError and an optional message into an error bundle and passes it to a callback's
 * onError, so every request reports failures in one layout.
 */
package com.amazon.identity.auth.device.api;

import android.os.Bundle;

/**
 * Builds error bundles and reports them to callbacks.
 */
public final class MAPErrorCallbackHelper {
    private MAPErrorCallbackHelper() {
    }

    public static Bundle getErrorBundle(MAPError error, String errorMessage) {
        Bundle bundle = new Bundle();
        // A null message falls back to the error's own text, so onError(cb, BAD_REQUEST) yields
        // code 4, type "CommonError" and message "Bad request"; error itself must not be null.
        String message = errorMessage != null ? errorMessage : error.getErrorMessage();
        bundle.putInt(MAPError.KEY_ERROR_CODE, error.getErrorCode());
        bundle.putString(MAPError.KEY_ERROR_TYPE, error.getErrorType());
        bundle.putString(MAPError.KEY_ERROR_MESSAGE, message);
        // The code and message are copied under the sso keys for readers of the older layout.
        bundle.putInt(MAPError.KEY_SSO_ERROR_CODE, error.getErrorCode());
        bundle.putString(MAPError.KEY_SSO_ERROR_MESSAGE, message);
        return bundle;
    }

    /** Actor API errors also say whether the caller may show its own error screen. */
    public static Bundle getErrorBundleForActorAPI(MAPError error, String errorMessage, boolean shouldClientHandleError) {
        Bundle bundle = getErrorBundle(error, errorMessage);
        bundle.putBoolean("com.amazon.map.error.shouldClientHandleError", shouldClientHandleError);
        return bundle;
    }

    public static void onError(Callback callback, MAPError error, String errorMessage) {
        if (callback != null) {
            callback.onError(getErrorBundle(error, errorMessage));
        }
    }

    public static void onError(Callback callback, MAPError error) {
        onError(callback, error, null);
    }
}
