package com.amazon.tv.util;

import android.content.Context;
import android.provider.Settings;

/**
 * An abstraction for detection of whether we're running in Free Time or not.
 */
public abstract class FreeTimeUtil
{
    public static FreeTimeUtilImpl sInstance;

    /**
     * The first caller's context fixes the instance. Contexts passed in later calls are ignored.
     */
    public static FreeTimeUtil getInstance(Context context)
    {
        if (sInstance == null) {
            sInstance = new FreeTimeUtilImpl(context);
        }
        return sInstance;
    }

    /**
     * Determine if running in Free Time.
     *
     * @return true if Free Time, otherwise false
     */
    public abstract boolean isInFreeTime();

    /**
     * Determine if the last known user ID is set (non-zero).
     *
     * @return true if the last known user ID is non-zero, otherwise false
     */
    public abstract boolean isFreeTimeRebooted();

    public static final class FreeTimeUtilImpl extends FreeTimeUtil
    {
        public final Context mContext;

        public FreeTimeUtilImpl(Context context)
        {
            // Holding the application context keeps this shared instance from retaining an
            // activity.
            mContext = context.getApplicationContext();
        }

        @Override
        public boolean isInFreeTime() {
            final String state = Settings.Secure.getString(mContext.getContentResolver(), "SAFEMODE_STATE");

            // The match ignores case. A missing setting reads as null and counts as not in Free
            // Time.
            return state != null && "SAFEMODE".equalsIgnoreCase(state);
        }

        @Override
        public boolean isFreeTimeRebooted()
        {
            // A missing setting defaults to 0, which reads as false.
            boolean freetime = Settings.Global.getInt(mContext.getContentResolver(), "LAST_KNOWN_USER_ID", 0) != 0;

            return freetime;
        }
    }
}
