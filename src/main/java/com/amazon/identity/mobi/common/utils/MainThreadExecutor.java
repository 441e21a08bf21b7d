/*
 * Executor that posts each runnable to the main thread through one Handler, so tasks run later on
 * the main thread in the order they were posted.
 */
package com.amazon.identity.mobi.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {
    public final Handler mHandler = new Handler(Looper.getMainLooper());

    public MainThreadExecutor() {
    }

    @Override
    public final void execute(Runnable runnable) {
        this.mHandler.post(runnable);
    }
}
