/*
 * Wraps android.util.Log. getTag builds short tags, and the error, warning and info methods write
 * to logcat and also hand the tag and line to the RollingSyncLogCollector singleton.
 */
package com.amazon.firecard.utility;

import android.util.Log;

public final class FireLog {
    private static final int MAX_CLASS_NAME_LEN = 19;
    public static String getTag(Class cls) {
        String clsName = cls.getSimpleName();
        // Names longer than 19 characters are cut to 19, so a tag is at most 23 characters, the
        // length Log.isLoggable accepts on older Android versions. An anonymous class has an empty
        // simple name and yields just "F_C.".
        if (clsName.length() > MAX_CLASS_NAME_LEN) {
            clsName = clsName.substring(0, MAX_CLASS_NAME_LEN);
        }
        return "F_C." + clsName;
    }

    public static boolean isLoggable( String tag, int level ) {

        // The debuggable state is queried but does not affect the result.
        RuntimeUtils.isDebuggable();

        return Log.isLoggable( tag, level );
    }

    public static void e( String tag, String logLine ) {
        Log.e( tag, logLine );
        RollingSyncLogCollector.getInstance().collectLog( tag, logLine );
    }

    public static void e( String tag, String logLine, Throwable tr ) {
        Log.e( tag, logLine, tr );
        // Only the message text reaches the collector; the Throwable goes to logcat alone.
        RollingSyncLogCollector.getInstance().collectLog( tag, logLine);
    }

    public static void w( String tag, String logLine ) {
        Log.w( tag, logLine );
        RollingSyncLogCollector.getInstance().collectLog( tag, logLine );
    }

    public static void w( String tag, String logLine, Throwable tr ) {
        Log.w( tag, logLine, tr );
        RollingSyncLogCollector.getInstance().collectLog( tag, logLine );
    }

    public static void i( String tag, String logLine ) {
        Log.i( tag, logLine );
        RollingSyncLogCollector.getInstance().collectLog( tag, logLine );
    }

}
