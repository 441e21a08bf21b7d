/*
 * Stand-in for the device metrics client, common API (com.amazon.client.metrics.common): keeps the
 * tracked events and, each period, records every one that holds data through the factory and then
 * empties it.
 */
package com.amazon.client.metrics.common;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PeriodicMetricReporterImpl implements PeriodicMetricReporter {
    private final MetricsFactory mFactory;
    public final String mProgram;
    public final String mSource;
    private final List<MetricEvent> mTracked = new CopyOnWriteArrayList<>();
    private ScheduledExecutorService mExecutor;

    public PeriodicMetricReporterImpl(MetricsFactory factory, String program, String source) {
        mFactory = factory;
        mProgram = program;
        mSource = source;
    }

    @Override
    public MetricEvent createTrackedMetricEvent(String program, String source) {
        MetricEvent event = mFactory.createMetricEvent(program, source);
        mTracked.add(event);
        return event;
    }

    @Override
    public synchronized void startRecordingPeriodically(long period, TimeUnit unit) {
        if (mExecutor != null) {
            return;
        }
        mExecutor = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "PeriodicMetricReporter");
            t.setDaemon(true);
            return t;
        });
        mExecutor.scheduleAtFixedRate(this::recordTracked, period, period, unit);
    }

    /** Records each tracked event that holds data, then empties it. */
    public void recordTracked() {
        for (MetricEvent event : mTracked) {
            synchronized (event) {
                if (!event.isEmpty()) {
                    mFactory.record(event);
                    event.clear();
                }
            }
        }
    }
}
