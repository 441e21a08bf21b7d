/*
 * Provides executors for background work, plus a serial executor that runs submitted tasks one at
 * a time. getExecutor maps a type code to the shared AsyncTask thread pool. SerialExecutor keeps a
 * FIFO queue of wrapped tasks and a reference to the task now running. Each wrapped task runs on
 * the pool and, when it ends, starts the next one, so at most one queued task is in flight. The
 * short-lived and long-lived variants are inner classes of one SerialExecutor instance, so they
 * share its queue and its monitor.
 */
package com.amazon.tv.concurrent;

import android.os.AsyncTask;

import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class AsyncTaskManager {
    /**
     * While this stays true, both known executor types resolve to DEFAULT_EXECUTOR instead of
     * throwing.
     */
    public static final boolean sUseDefaultExecutor = true;
    /**
     * The cast relies on the AsyncTask pool being an ExecutorService at runtime; otherwise class
     * initialization fails with ClassCastException.
     */
    public static final ExecutorService DEFAULT_EXECUTOR = (ExecutorService) AsyncTask.THREAD_POOL_EXECUTOR;
    public static SerialExecutor sSerialExecutor;

    /**
     * Type codes are one-based: 1 asks for the short-lived executor, 2 for the long-lived one, and
     * any other nonzero value yields null.
     */
    public static ExecutorService getExecutor(int type, boolean serial) {
        // A type of 0 stands for a missing executor type.
        if (type == 0) {
            // Throwing null raises a NullPointerException, so a zero code fails at once instead of
            // mapping to an ordinal.
            throw null;
        }
        // Shifts to a zero-based ordinal, e.g. type 2 becomes 1 and selects the long-lived branch.
        int ordinal = type - 1;
        ExecutorService executorService = DEFAULT_EXECUTOR;
        boolean useDefault = sUseDefaultExecutor;
        if (ordinal == 0) {
            if (useDefault) {
                return executorService;
            }
            throw new IllegalStateException("Caller asked for short lived executor but did not initialize it");
        } else if (ordinal == 1) {
            if (useDefault) {
                return executorService;
            }
            throw new IllegalStateException("Caller asked for long lived executor but did not initialize it");
        } else {
            return null;
        }
    }

    public static final class SerialExecutor {
        /**
         * Null means the queue is idle; execute uses that as the signal to start dispatching.
         */
        public SerialTask mActive;
        /**
         * ArrayDeque is not thread-safe by itself, so every access here happens while holding this
         * SerialExecutor's monitor.
         */
        public final ArrayDeque<SerialTask> mTasks = new ArrayDeque<>();

        /**
         * Remembers which executor the task must run on, so scheduleNext can dispatch it without
         * knowing which variant submitted it.
         */
        public abstract class SerialTask implements Runnable {
            public final Executor mExecutor;

            public SerialTask(ExecutorService executorService) {
                this.mExecutor = executorService;
            }
        }

        public SerialExecutor() {
            new ShortLivedSerialExecutor();
            new LongLivedSerialExecutor();
        }

        // Takes the next queued task, if any, and runs it on its own executor.
        public final synchronized void scheduleNext() {
            SerialTask poll = this.mTasks.poll();
            // mActive is assigned even when poll is null, which marks the queue idle so the next
            // execute starts it immediately.
            this.mActive = poll;
            if (poll != null) {
                // The pool runs the task on a worker thread, and the task's own finally re-enters
                // scheduleNext from there once it ends.
                poll.mExecutor.execute(poll);
            }
        }

        /**
         * execute funnels work into the shared queue, while lifecycle calls go straight to the
         * underlying pool; submit and invokeAll from AbstractExecutorService also end in execute,
         * so they are serialized too.
         */
        public abstract class AbstractSerialExecutor extends AbstractExecutorService {
            public final ExecutorService mExecutor;

            protected AbstractSerialExecutor() {
                this.mExecutor = AsyncTaskManager.DEFAULT_EXECUTOR;
            }

            // Queues the runnable and starts it at once when no task is running.
            @Override
            public final void execute(final Runnable runnable) {
                SerialExecutor serialExecutor = SerialExecutor.this;
                final ExecutorService executorService = this.mExecutor;
                // Locks the same monitor as scheduleNext, so checking mActive cannot race with a
                // finishing task that moves the queue on.
                synchronized (serialExecutor) {
                    SerialTask serialTask = new SerialTask(executorService) {
                        @Override // java.lang.Runnable
                        public final void run() {
                            try {
                                runnable.run();
                            } finally {
                                // In finally so a runnable that throws still releases the queue;
                                // without it, later tasks would wait forever.
                                SerialExecutor.this.scheduleNext();
                            }
                        }
                    };
                    serialExecutor.mTasks.offer(serialTask);
                    // If a task is running, the new one just waits until that task's finally calls
                    // scheduleNext.
                    if (serialExecutor.mActive == null) {
                        serialExecutor.scheduleNext();
                    }
                }
            }

            @Override // java.util.concurrent.ExecutorService
            public final void shutdown() {
                // Delegates to the shared pool, so shutting down either serial variant also stops
                // DEFAULT_EXECUTOR for every other user.
                this.mExecutor.shutdown();
            }

            @Override // java.util.concurrent.ExecutorService
            public final List<Runnable> shutdownNow() {
                return this.mExecutor.shutdownNow();
            }

            @Override // java.util.concurrent.ExecutorService
            public final boolean isShutdown() {
                return this.mExecutor.isShutdown();
            }

            @Override // java.util.concurrent.ExecutorService
            public final boolean isTerminated() {
                return this.mExecutor.isTerminated();
            }

            @Override // java.util.concurrent.ExecutorService
            public final boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
                return this.mExecutor.awaitTermination(timeout, unit);
            }
        }

        public final class LongLivedSerialExecutor extends AbstractSerialExecutor {
        }

        public final class ShortLivedSerialExecutor extends AbstractSerialExecutor {
        }
    }
}
