/*
 * Holds one process-wide executor for device preference work. Core and maximum size are both 1 and
 * the queue is unbounded, so tasks run one at a time in submission order and are never turned away
 * for lack of room. Exceptions that escape a worker thread are logged with the thread's name.
 */
package com.amazon.tv.settings.v2.http;

import android.util.Log;

import com.amazon.tv.util.Utils;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class DevicePreferenceTasksExecutor {
    public static final String TAG = Utils.safeTag(DevicePreferenceTasksExecutor.class.getSimpleName());
    public static final ThreadPoolExecutor DEVICE_PREFS_TASK_EXECUTOR;

    static {
        Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Log.e(TAG, String.format("An uncaught exception occurred on thread %s.", thread.getName()), ex);
            }
        };
        DEVICE_PREFS_TASK_EXECUTOR = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new ThreadFactoryBuilder()
                .setUncaughtExceptionHandler(handler)
                .build());
    }
}
