package com.amazon.tv.util;

import android.os.Handler;

import java.util.concurrent.Executor;

/**
 * Single task scheduler that also holds an {@link Executor}.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class SemiBackgroundSingleTaskScheduler extends SingleTaskScheduler {
    // Kept alongside the Handler from the superclass. The handler goes to super and the executor
    // is stored here.
    private final Executor mExecutor;


    /**
     * Creates a scheduler with the given handler and executor.
     *
     * @param handler   handler passed to the {@link SingleTaskScheduler}
     * @param executor  executor held by this scheduler
     */
    public SemiBackgroundSingleTaskScheduler(final Handler handler, final Executor executor) {
        super(handler);
        mExecutor = executor;
    }
}
