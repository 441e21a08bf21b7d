/*
 * Keeps one process-wide list of delayed or periodic tasks and runs them on a single low-priority
 * worker thread, but only while the screen is off. initialize registers a screen broadcast
 * receiver. That receiver calls scheduleBackgroundTasks when the screen goes off and
 * cancelBackgroundTasks when it comes on. Registering a task while the screen is already off
 * schedules it at once. Each TaskHolder's mFuture records whether it is currently scheduled, and
 * all changes to the list and futures run under the manager's lock. initialize must be called
 * before any registration, because registration reads mContext.
 */
package com.amazon.tv.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs registered background tasks while the screen is off and cancels them
 * when the screen turns on.
 */
public class BackgroundTaskManager {

    final class ScreenBroadcastReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The filter holds only these two actions, so any other action falls through and does
            // nothing.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.i(TAG, "Screen went off. Scheduling background tasks");
                scheduleBackgroundTasks();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.i(TAG, "Screen went on.  Cancelling background tasks.");
                cancelBackgroundTasks();
            }
        }

    }

    final class BackgroundRunnable implements Runnable {
        private final TaskHolder mHolder;

        public BackgroundRunnable(TaskHolder holder) {
            this.mHolder = holder;
        }

        @Override
        public final void run() {

            // Clearing the future before the callback runs lets a one-shot task be scheduled again
            // on the next screen-off, while periodic holders keep their future and so are not
            // scheduled a second time.
            mHolder.removeRunningTask();
            if (Utils.isSafeLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Executing background task " + mHolder.mCallback);
            }

            // Catching here stops one failing task from ending a periodic schedule, since a
            // fixed-delay executor stops repeating a task whose run throws.
            try {

                mHolder.mCallback.run();

                if (Utils.isSafeLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Background task " + mHolder.mCallback + " completed successfully");
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception thrown in background task " + mHolder.mCallback + " " + e);
            }
        }

    }

    /**
     * Delay and period are in milliseconds; a period of zero or less means the task runs once, and
     * mFuture is null whenever the task is not scheduled.
     */
    final class TaskHolder {
        final Runnable mCallback;
        final long mDelay;
        final long mPeriod;

        ScheduledFuture mFuture;

        public TaskHolder(final Runnable callback, long delay, long period) {
            this.mCallback = callback;
            this.mDelay = delay;
            this.mPeriod = period;
        }

        final synchronized void removeRunningTask() {
            // For non-periodic tasks, remove them from the running list
            // when execute them. Periodic tasks will stay around indefinitely
            if (mPeriod <= 0) mFuture = null;
        }
    }

    private static final String TAG = BackgroundTaskManager.class.getSimpleName();

    private final List<TaskHolder> mRegisteredTasks = new ArrayList<TaskHolder>();
    private final Random mRandom;

    private Context mContext;

    private ScheduledThreadPoolExecutor mExecutor;

    private static BackgroundTaskManager sInstance;

    private BackgroundTaskManager() {
        mRandom = new Random();
    }

    public static synchronized BackgroundTaskManager getInstance() {
        if (sInstance == null) {
            sInstance = new BackgroundTaskManager();
        }
        return sInstance;
    }

    /**
     * Only the first call does anything; later calls keep the first context and receiver, so one
     * receiver is registered per process.
     */
    public final synchronized void initialize(Context context) {
        if (mExecutor == null) {
            // With a single thread, registered tasks run one after another and never in parallel.
            mExecutor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory(TAG));
            final IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(new ScreenBroadcastReceiver(), screenStateFilter);
            mContext = context;
        }
    }

    /**
     * Registers a one-shot task: the period is -1.
     */
    public final synchronized void registerBackgroundTask(Runnable callback, long delay) {
        registerBackgroundTask(callback, delay, -1);
    }

    public final synchronized void registerBackgroundTask(Runnable callback, long delay, long period) {
        mRegisteredTasks.add(new TaskHolder(callback, delay, period));
        PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // Without this check, a task added while the screen is already off would wait for the next
        // off transition.
        if (!powerManager.isScreenOn()) {
            Log.i(TAG, "Screen was off. Scheduling background tasks");
            scheduleBackgroundTasks();
        }
    }

    private synchronized void scheduleBackgroundTasks() {
        Runnable r;

        for (final TaskHolder holder : mRegisteredTasks) {
            // Holders already scheduled are skipped, so repeated screen-off events or
            // registrations never double-schedule; a delay of zero or less means the task is never
            // scheduled.
            if (holder.mFuture != null || holder.mDelay <= 0) continue;
            r = new BackgroundRunnable(holder);
            if (holder.mPeriod > 0) {
                holder.mFuture = mExecutor.scheduleWithFixedDelay(r, randomize(holder.mDelay),
                        randomize(holder.mPeriod), TimeUnit.MILLISECONDS);
            } else {
                holder.mFuture = mExecutor.schedule(r, randomize(holder.mDelay),
                        TimeUnit.MILLISECONDS);
            }
        }
    }

    private synchronized void cancelBackgroundTasks() {
        for (final TaskHolder holder : mRegisteredTasks) {
            if (holder.mFuture != null) {
                // Clearing mFuture after the cancel lets the task be scheduled again on the next
                // screen-off.
                holder.mFuture.cancel(false); // Do not interrupt if running.
                holder.mFuture = null;
            }
        }
        // purge removes the cancelled entries from the executor queue right away instead of
        // leaving them until their due time.
        mExecutor.purge();
    }

    /**
     * Shifts time by a random amount from -10% up to just under +10%, with a floor of 1 ms. For
     * time 1000, nextInt(200) gives 0..199, minus 100, so the result is 900..1099.
     */
    private long randomize(long time){
        return Math.max(1, time + mRandom.nextInt((int) Math.ceil(time * 0.2))
                - (long) Math.ceil(time * 0.1) );
    }
}
