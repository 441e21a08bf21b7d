package com.amazon.tv.settings.v2.util;

import android.util.Log;

/**
 * Wrapper around {@link Log} that checks {@link Log#isLoggable(String, int)} before each
 * call and never logs below DEBUG level.
 */
public final class SLog {

    /**
     * Each method logs only when Log.isLoggable allows the tag at that level, so output depends on
     * the tag's configured log level.
     */
    public static void d(final String tag, final String message) {
        if (!isLoggable(Log.DEBUG, tag)) return;
        Log.d(tag, message);
    }

    public static void e(final String tag, final String message) {
        if (!isLoggable(Log.ERROR, tag)) return;
        Log.e(tag, message);
    }

    public static void e(final String tag, final String message, final Throwable throwable) {
        if (!isLoggable(Log.ERROR, tag)) return;
        Log.e(tag, message, throwable);
    }

    public static void i(final String tag, final String message) {
        if (!isLoggable(Log.INFO, tag)) return;
        Log.i(tag, message);
    }

    public static boolean isLoggable(final int level, final String tag) {
        // Requesting VERBOSE, or any level below DEBUG, always returns false.
        return level >= Log.DEBUG && Log.isLoggable(tag, level);
    }

    public static void w(final String tag, final String message) {
        if (!isLoggable(Log.WARN, tag)) return;
        Log.w(tag, message);
    }

    /**
     * Logs a terrible failure together with its cause.
     *
     * @param tag log tag
     * @param message the message to accompany the terrible failure
     * @param throwable the cause of the terrible failure
     */
    public static void wtf(final String tag, final String message, final Throwable throwable) {
        // Log.wtf is gated like the other levels, so it is skipped unless ASSERT is loggable for
        // the tag.
        if (!isLoggable(Log.ASSERT, tag)) return;
        Log.wtf(tag, message, throwable);
    }

}
