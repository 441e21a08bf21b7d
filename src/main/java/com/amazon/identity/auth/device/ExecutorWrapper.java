package com.amazon.identity.auth.device;

import java.util.concurrent.ExecutorService;

/**
 * Runs tasks on an executor service, logging a task that throws instead of losing the failure.
 */
public final class ExecutorWrapper {
    private final ExecutorService executor;

    public ExecutorWrapper(ExecutorService executor) {
        this.executor = executor;
    }

    public void execute(final Runnable task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    Logger.error("ExecutorWrapper", "A background task failed", e);
                    throw e;
                }
            }
        });
    }
}
