/*
 * Thread pool that logs task failures under the tag MWAC. afterExecute runs after each task and
 * uses a thrown Throwable directly. For Future-wrapped tasks, such as those from submit, it reads
 * the outcome with get() instead. A line is logged only when a message was found.
 */
package com.amazon.weblab.mobile;

import android.util.Log;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ExceptionLoggingThreadPoolExecutor extends ThreadPoolExecutor {
    public ExceptionLoggingThreadPoolExecutor(final int n, final TimeUnit timeUnit, final LinkedBlockingQueue linkedBlockingQueue) {
        // Core size 0 with a 5000 keep-alive in the given unit lets idle threads time out; n is
        // the maximum pool size.
        super(0, n, 5000L, timeUnit, linkedBlockingQueue);
    }

    @Override
    public final void afterExecute(final Runnable previous, final Throwable t) {
        Throwable cause = null;
        String s;
        if (t != null) {
            cause = t;
            s = t.getMessage();
        }
        else if (previous instanceof Future) {
            final Future<?> future = (Future<?>)previous;
            cause = t;
            s = null;
            // get() is reached only for a done, uncancelled future, so it returns at once without
            // blocking.
            if (future.isDone()) {
                cause = t;
                s = null;
                if (!future.isCancelled()) {
                    try {
                        future.get();
                        cause = t;
                        s = null;
                    }
                    catch (CancellationException ex) {
                        cause = ex;
                        s = ex.getMessage();
                    }
                    catch (ExecutionException ex) {
                        // Only RuntimeException and Error causes keep their message; checked
                        // exceptions thrown by the task end with s null and are not logged.
                        cause = ex.getCause();
                        if (!(cause instanceof RuntimeException)) {
                            if (!(cause instanceof Error)) {
                                cause = t;
                                s = null;
                            }
                            else {
                                s = cause.getMessage();
                            }
                        }
                        else {
                            s = cause.getMessage();
                        }
                    }
                    catch (InterruptedException ex) {
                        // Restores the interrupt flag that get() cleared.
                        Thread.currentThread().interrupt();
                        cause = t;
                        s = null;
                    }
                }
            }
        }
        else {
            cause = t;
            s = null;
        }
        // Nothing is logged when the message is null, so a RuntimeException with no message
        // produces no output.
        if (s != null) {
            Log.e("MWAC", cause.getClass().getSimpleName() + " message: " + s);
        }
    }
}
