package com.amazon.tv.settings.v2.settinghandler;

import android.util.Log;

import com.amazon.tv.settings.v2.util.Utils;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Holds the shared thread pool executor used by the setting handlers.
 */
public final class SettingHandlerThreadFactory {

    public static final String TAG = Utils.getSafeTag(SettingHandlerThreadFactory.class.getSimpleName());

    public static final ThreadPoolExecutor EXECUTOR;

    static {
        // Thread.UncaughtExceptionHandler instance that logs an uncaught exception.
        final Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(final Thread thread, final Throwable e) {
                // Exceptions escaping a pool thread are logged instead of being lost; tasks sent
                // through submit() keep theirs in the Future and never get here.
                Log.e(TAG, String.format("An uncaught exception occurred on thread %s.", thread.getName()), e);
            }
        };

        ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder().setUncaughtExceptionHandler(handler);

        /*
         * Create a default thread pool executor. By default we are starting with
         * two threads that are allowed to terminate after 30 seconds of inactivity.
         */
        TimeUnit timeUnit = TimeUnit.MILLISECONDS;
        // 30000 ms is the 30 seconds of idle time after which a thread exits.
        long keepAliveTime = 30000L;
        int corePoolSize = 2;
        // With an unbounded queue the pool never grows beyond the core size, so max equals core at
        // 2 and extra tasks wait in the queue.
        int maximumPoolSize = 2;

        EXECUTOR = new ThreadPoolExecutor(
                corePoolSize,
                maximumPoolSize,
                keepAliveTime, timeUnit,
                new LinkedBlockingQueue<Runnable>(),
                threadFactoryBuilder.build());
        // Lets even the core threads exit when idle, so an idle pool holds zero threads and new
        // ones start on demand.
        EXECUTOR.allowCoreThreadTimeOut(true);
    }
}
