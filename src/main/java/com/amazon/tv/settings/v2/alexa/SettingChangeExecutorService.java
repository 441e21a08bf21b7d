package com.amazon.tv.settings.v2.alexa;

import android.util.Log;

import com.amazon.tv.util.Utils;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A utility class that provides the {@code ListeningExecutorService} that can be used to handle
 * the setting changes.
 */
public final class SettingChangeExecutorService {
    /**
     * A tag to be used for logging.
     */
    public static final String TAG = Utils.safeTag("SettingChangeExecutorService");

    /**
     * A single threaded executor service that ensures the setting changes are not run in
     * parallel.
     */
    public static final ListeningExecutorService SETTING_CHANGE_TASK_EXECUTOR_SERVICE;

    static {
        final Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public final void uncaughtException(final Thread t, final Throwable e) {
                Log.e(TAG, String.format("An uncaught exception occurred on thread %s.", t.getName()), e);
            }
        };

        final ThreadFactory threadFactory = new ThreadFactoryBuilder()
                .setUncaughtExceptionHandler(exceptionHandler)
                .build();

        final ExecutorService executorService = Executors.newFixedThreadPool(1 /* Concurrency */,
                threadFactory);

        SETTING_CHANGE_TASK_EXECUTOR_SERVICE = MoreExecutors.listeningDecorator(executorService);
    }
}
