/*
 * Starts a background handler thread and posts one delayed message in the constructor, so the
 * callback runs once on that thread 30000 ms after construction.
 */
package com.amazon.tv.settings.v2.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * Runs a callback on its own handler thread once a fixed timeout has elapsed.
 */
public final class ResetableTimer {
    public static final String THEAD_NAME = ResetableTimer.class.getCanonicalName() + "-timer-thread";

    public final HandlerThread mHandlerThread = new HandlerThread(THEAD_NAME, android.os.Process.THREAD_PRIORITY_BACKGROUND);
    public final long mTimeoutMilli;
    public final Handler mHandler;
    public boolean mIsActive;

    public ResetableTimer(final Runnable callback) {
        // The thread must be started first, because getLooper returns null until the thread is
        // running.
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any message runs the callback, whatever its what value.
                callback.run();
            }
        };
        mTimeoutMilli = 30000;
        // Start the clock!
        mHandler.sendEmptyMessageDelayed(1, mTimeoutMilli);
        mIsActive = true;
    }

}
