/*
 * Adapts an ExecutorService to the plain Executor interface. Each Runnable goes straight to the
 * wrapped service, so queuing, threading and rejection follow that service.
 */
package com.amazon.identity.auth.device;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class ExecutorServiceAdapter implements Executor {

    public final ExecutorService executorService;

    public ExecutorServiceAdapter(final ExecutorService executorService) {
        this.executorService = executorService;
    }

    @Override
    public void execute(final Runnable command) {
        this.executorService.execute(command);
    }
}
