package com.amazon.weblab.mobile.metrics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Class that implements singleton of the executor service, which is used to run
 * the metric tasks.
 */
public final class MobileWeblabMetricExecutor {
    /**
     * Holder of the singleton instance.
     */
    static final class ExecutorHolder {
        /**
         * The holder class makes the executor be created lazily and thread-safely, on first access
         * to INSTANCE.
         */
        static final MobileWeblabMetricExecutor INSTANCE = new MobileWeblabMetricExecutor();
    }

    /**
     * Thread pool service used to run the metric tasks.
     */
    ExecutorService executorService;

    /**
     * Private constructor to avoid instantiation from outside.
     */
    private MobileWeblabMetricExecutor() {
        // With a core size of 0 and an unbounded queue, ThreadPoolExecutor only runs one worker at
        // a time. The extra threads allowed by MAX_POOL_SIZE are never started, because the queue
        // never fills. The single worker stops after 5 seconds idle.
        final int CORE_SIZE = 0;
        final int MAX_POOL_SIZE = 4;
        final int KEEP_ALIVE_TIME = 5000;
        executorService = new ThreadPoolExecutor(CORE_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }
}
