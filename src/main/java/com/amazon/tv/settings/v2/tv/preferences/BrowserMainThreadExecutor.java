/*
 * Runs each submitted task on the Android main thread by posting it to a handler on the main
 * looper, so future callbacks can safely update UI state.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Executor;

public final class BrowserMainThreadExecutor implements Executor {

    @Override
    public final void execute(final Runnable command) {
        Log.i(BrowserPreference.TAG, "Posting the browser prefs value to main thread");
        final Handler uiThreadHandler = new Handler(Looper.getMainLooper());
        uiThreadHandler.post(command);
    }
}
