/*
 * Formats message parts into one line and writes it to the Android log at a chosen priority, under
 * the tag prefixed with "MAP:". Each public method is a thin alias that picks a priority and
 * passes its parts to write. The four metric forms log a single message and then add one to the
 * named counter in MetricsHelper. MetricsHelper logs each counter update through debug, which
 * counts nothing, so the two classes do not call each other in a loop.
 */
package com.amazon.identity.auth.device;

import android.util.Log;

/**
 * The library's log: every method takes a tag followed by message parts (a Throwable last is
 * logged with its stack trace); the ...WithMetric and report forms also count their metric.
 */
public final class Logger {
    private static final String PREFIX = "MAP:";

    private Logger() {
    }

    public static String getLogTag(String tag) {
        return PREFIX + tag;
    }

    /**
     * Joins parts with single spaces. For parts ("Sign in", 3, ioError) the message is "Sign in
     * 3", then a newline and the stack trace of ioError. A Throwable anywhere but last is printed
     * as text, and an Object[] part is appended through Arrays.toString with no space before it.
     */
    private static void write(int priority, String tag, Object[] parts) {
        StringBuilder message = new StringBuilder();
        Throwable error = null;
        for (int i = 0; i < parts.length; i++) {
            Object part = parts[i];
            if (i == parts.length - 1 && part instanceof Throwable) {
                error = (Throwable) part;
            } else if (part instanceof Object[]) {
                message.append(java.util.Arrays.toString((Object[]) part));
            } else {
                if (message.length() > 0) {
                    message.append(' ');
                }
                message.append(part);
            }
        }
        if (error != null) {
            message.append('\n').append(Log.getStackTraceString(error));
        }
        // A null tag logs under "MAP:" alone, and a tag "Store" logs under "MAP:Store".
        Log.println(priority, getLogTag(tag == null ? "" : tag), message.toString());
    }

    public static void v(String tag, Object... parts) {
        write(Log.VERBOSE, tag, parts);
    }

    public static void trace(String tag, Object... parts) {
        write(Log.VERBOSE, tag, parts);
    }

    public static void d(String tag, Object... parts) {
        write(Log.DEBUG, tag, parts);
    }

    public static void debug(String tag, Object... parts) {
        write(Log.DEBUG, tag, parts);
    }

    public static void logDebug(String tag, Object... parts) {
        write(Log.DEBUG, tag, parts);
    }

    public static void logTag(String tag, Object... parts) {
        write(Log.DEBUG, tag, parts);
    }

    public static void i(String tag, Object... parts) {
        write(Log.INFO, tag, parts);
    }

    public static void info(String tag, Object... parts) {
        write(Log.INFO, tag, parts);
    }

    public static void log(String tag, Object... parts) {
        write(Log.INFO, tag, parts);
    }

    public static void logInfo(String tag, Object... parts) {
        write(Log.INFO, tag, parts);
    }

    public static void logMessage(String tag, Object... parts) {
        write(Log.INFO, tag, parts);
    }

    public static void logDetails(String tag, Object... parts) {
        write(Log.INFO, tag, parts);
    }

    /** Logs String.format(format, args) under the tag. */
    public static void logFormat(String tag, String format, Object[] args) {
        // The formatted text goes in as one part, so a Throwable among the args is printed as
        // text, never as a stack trace. A format that does not match its args makes String.format
        // throw an IllegalFormatException before anything is logged.
        write(Log.INFO, tag, new Object[] {String.format(format, args)});
    }

    /** Logs String.format(format, args) without a tag of its own. */
    public static void logFormatted(String format, Object[] args) {
        write(Log.INFO, "", new Object[] {String.format(format, args)});
    }

    public static void w(String tag, Object... parts) {
        write(Log.WARN, tag, parts);
    }

    public static void warn(String tag, Object... parts) {
        write(Log.WARN, tag, parts);
    }

    public static void logWarning(String tag, Object... parts) {
        write(Log.WARN, tag, parts);
    }

    public static void e(String tag, Object... parts) {
        write(Log.ERROR, tag, parts);
    }

    public static void error(String tag, Object... parts) {
        write(Log.ERROR, tag, parts);
    }

    public static void logError(String tag, Object... parts) {
        write(Log.ERROR, tag, parts);
    }

    public static void logErrorWithCause(String tag, Object... parts) {
        write(Log.ERROR, tag, parts);
    }

    public static void infoWithMetric(String tag, String message, String metric) {
        write(Log.INFO, tag, new Object[] {message});
        // Counts one under the metric name. A null metric makes the ConcurrentHashMap in
        // MetricsHelper throw NullPointerException, after the message has already been logged.
        MetricsHelper.incrementCounter(metric);
    }

    public static void logWithMetric(String tag, String message, String metric) {
        write(Log.WARN, tag, new Object[] {message});
        MetricsHelper.incrementCounter(metric);
    }

    public static void report(String tag, String message, String metric) {
        write(Log.ERROR, tag, new Object[] {message});
        MetricsHelper.incrementCounter(metric);
    }

    public static void logErrorWithMetric(String tag, String message, Throwable error, String metric) {
        // The error is the last part, so write prints its stack trace after the message.
        write(Log.ERROR, tag, new Object[] {message, error});
        MetricsHelper.incrementCounter(metric);
    }
}
