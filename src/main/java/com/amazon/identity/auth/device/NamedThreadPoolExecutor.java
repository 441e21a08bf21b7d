/*
 * Executor that runs each task on a cached thread pool, which reuses idle threads and creates new
 * ones as needed, with threads made by a NamedThreadFactory built from the given name and calls
 * routed through ExecutorWrapper.
 */
package com.amazon.identity.auth.device;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class NamedThreadPoolExecutor implements Executor
{
    public final ExecutorWrapper mExecutor;
    
    public NamedThreadPoolExecutor(final String name) {
        this.mExecutor = new ExecutorWrapper(Executors.newCachedThreadPool(new NamedThreadFactory(name)));
    }
    
    @Override
    public void execute(final Runnable runnable) {
        this.mExecutor.execute(runnable);
    }
}
