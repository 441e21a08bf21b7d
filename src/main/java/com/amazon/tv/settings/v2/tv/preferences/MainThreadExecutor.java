package com.amazon.tv.settings.v2.tv.preferences;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;

/**
 * Executor that posts the given commands to the main thread.
 */
public final class MainThreadExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
        Log.i(FreeviewPlayHDPreference.TAG, "Posting the cor value to main thread");
        new Handler(Looper.getMainLooper()).post(command);
    }
}
