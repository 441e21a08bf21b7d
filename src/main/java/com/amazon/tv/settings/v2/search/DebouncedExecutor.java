package com.amazon.tv.settings.v2.search;

import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Executor which debounces its input, limiting runs to at most once per duration. New input delays
 * the runs.
 */
public final class DebouncedExecutor {
    /**
     * Thread used to execute debounced inputs.
     */
    public final ScheduledExecutorService scheduler =
            Executors.newSingleThreadScheduledExecutor();

    /**
     * Task represented as a future currently scheduled to be run.
     */
    public ScheduledFuture task;

    /**
     * Executes argument {@code command} after at least {@code delay} units of {@code timeUnit} since
     * the last time this method was called.
     *
     * If there is currently a task scheduled to be run, it is cancelled.
     *
     * @param command Runnable to run
     * @param delay Delay before {@code command} is run
     * @param timeUnit TimeUnit of {@code delay}
     */
    public void debounce(Runnable command, long delay, TimeUnit timeUnit) {
        // A previous task may still be pending; cancelling it restarts the delay so only the
        // latest command runs.
        if (task != null) {
            if (!task.isDone()) {
                Log.d("DebouncedExecutor", "Debounced input");
            }
            // Cancelling with interruption also stops a command already running on the scheduler
            // thread; cancelling a finished task has no effect.
            task.cancel(true);
        }

        // All commands run on the single scheduler thread, so two debounced commands never run at
        // the same time.
        task = scheduler.schedule(command, delay, timeUnit);
    }
}
