package com.amazon.tv;

import amazon.speech.simclient.event.UnboxedEnums;

import android.util.Log;

import com.amazon.tv.util.Utils;

/**
 * Decides what happens when an exception is not handled by the app.
 *
 * For user builds the exception is logged as wtf. For other builds it is thrown onwards.
 */
public final class UnhandledException {
    private static final String TAG = "UnhandledException";

    // Intended to be a singleton
    public static UnhandledException sInstance;
    public final int mPolicy;

    public UnhandledException() {
        if (sInstance != null) {
            final IllegalStateException ise =
                    new IllegalStateException("More than one UnhandledException singleton defined");
            Log.e(TAG, ise.getMessage(), ise);
            throw ise;
        }
        sInstance = this;
        mPolicy = Utils.isUserBuild() ? 2 : 1;
    }

    public static void onException(final String tag, final Throwable throwable) {
        if (sInstance == null) {
            sInstance = new UnhandledException();
        }
        switch (UnboxedEnums.ordinal(sInstance.mPolicy)) {
            case 0:
                break;
            case 1:
                Log.wtf(tag, "Unhandled exception", throwable);
                return;
            default:
                return;
        }
        if (throwable instanceof RuntimeException) {
            throw ((RuntimeException) throwable);
        }
        throw new RuntimeException(throwable);
    }
}
