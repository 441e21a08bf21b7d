package com.amazon.weblab.mobile.metrics;

import android.content.Context;

/**
 * Holds the application context.
 */
public final class ApplicationContextHolder {

    /**
     * Public and writable from anywhere. The getter throws until something assigns it.
     */
    public static Context sApplicationContext;

    /**
     * Gets application context.
     * @return an application context
     * @throws java.lang.IllegalStateException when the application context is null
     */
    public static Context getApplicationContext() throws IllegalStateException {
        if (sApplicationContext == null) {
            throw new IllegalStateException("application context has not been set");
        } else {
            return sApplicationContext;
        }
    }
}
