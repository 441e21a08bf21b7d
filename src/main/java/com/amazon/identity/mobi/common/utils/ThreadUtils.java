/*
 * Thread helpers: a shared cached thread pool whose threads get numbered names from a nested
 * factory, and a method that posts work to the main thread.
 */
package com.amazon.identity.mobi.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadUtils {
    private static final Map<String, Object> mLocks = new HashMap<>();
    /**
     * Creates threads on demand and reuses idle ones, naming each new thread through
     * NamedThreadFactory.
     */
    public static final ExecutorService MAP_COMMON_THREAD_POOL = Executors.newCachedThreadPool(new NamedThreadFactory());

    public static final class NamedThreadFactory implements ThreadFactory {
        public final String mName;
        /**
         * Atomic, so threads created at the same time still get distinct numbers.
         */
        public final AtomicInteger mThreadNum;

        public NamedThreadFactory() {
            this.mThreadNum = new AtomicInteger(1);
            this.mName = "MAPCommonThreadPool";
        }

        @Override
        public final Thread newThread(Runnable runnable) {
            // The first thread is named MAPCommonThreadPool#1 and the counter moves to 2.
            // Locale.US keeps the digits ASCII whatever the device locale.
            return new Thread(runnable, String.format(Locale.US, "%s#%d", new Object[]{this.mName, Integer.valueOf(this.mThreadNum.getAndIncrement())}));
        }
    }

    public static final Object[] LOCK = new Object[0];

    public static void runOnMainThread(Runnable runnable) {
        // A new Handler on the main looper is made for each call, and the runnable always runs
        // later, even when this is called from the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
