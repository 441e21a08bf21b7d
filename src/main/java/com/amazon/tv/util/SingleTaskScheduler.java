package com.amazon.tv.util;

import android.os.Handler;

/**
 * Single task scheduler bound to a {@link Handler}.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class SingleTaskScheduler implements ISingleTaskScheduler {
    // Starts as null. The handler is fixed at construction and cannot be replaced.
    protected Runnable mLastScheduledRunnable = null;
    protected final Handler mHandler;

    /**
     * Creates a scheduler using the given handler.
     *
     * @param handler  handler used by the SingleTaskScheduler
     */
    public SingleTaskScheduler(Handler handler) {
        mHandler = handler;
    }
}
