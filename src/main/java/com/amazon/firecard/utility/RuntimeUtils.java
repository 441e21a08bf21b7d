package com.amazon.firecard.utility;

import android.util.Log;

import com.amazon.tv.settingslib.R$id;

/**
 * Some utility methods to log errors.
 */
public enum RuntimeUtils {

    INSTANCE;

    private static final String TAG = R$id.getTag(RuntimeUtils.class);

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
     * This class provides the implementation of warnOrDie.
     */
    public static final class ReleaseUtils
    {
        private void warnOrDieIfLoggable(final String tag, final String message, final int priority)
        {
            if (R$id.isLoggable(priority, tag))
            {
                R$id.e(tag, message);
            }
        }
    }
}
