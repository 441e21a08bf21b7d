/*
 * Runs a single 200 ms countdown whose finish runs and then clears the pending task of the
 * Debouncer passed in; ticks are ignored.
 */
package com.amazon.tv.settingslib.util;

import android.os.CountDownTimer;

public final class DebounceTimer extends CountDownTimer {
    public final Debouncer debouncer;

    public DebounceTimer(Debouncer debouncer) {
        super(200L, 200L);
        this.debouncer = debouncer;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        Debouncer debouncer = this.debouncer;
        Runnable task = debouncer.pendingRunnable;
        if (task != null) {
            task.run();
            // Clearing the task after it runs means a later finish with no new task does nothing.
            debouncer.pendingRunnable = null;
        }
    }
}
