package com.amazon.firecard.utility;

import android.util.Log;


/**
 * Some utility methods to log errors.
 */
public enum RuntimeUtils {

    INSTANCE;

    private static final String TAG = FireLog.getTag(RuntimeUtils.class);

    public final ReleaseUtils runtimeUtils = new ReleaseUtils();


    /**
     * Log an error, but only if the log level is enabled.
     *
     * @param tag The logging tag
     * @param message The message to log
     */
    public static void warnOrDie(final String tag, final String message)
    {
        INSTANCE.runtimeUtils.warnOrDieIfLoggable(tag, message, Log.ERROR);
    }

    /**
     * Whether this is a debuggable (eng or userdebug) build.
     */
    public static boolean isDebuggable() {
        return "eng".equals(android.os.Build.TYPE) || "userdebug".equals(android.os.Build.TYPE);
    }

    /**
     * This class provides the implementation of warnOrDie.
     */
    public static final class ReleaseUtils
    {
        private void warnOrDieIfLoggable(final String tag, final String message, final int priority)
        {
            if (FireLog.isLoggable(tag, priority))
            {
                FireLog.e(tag, message);
            }
        }
    }
}
