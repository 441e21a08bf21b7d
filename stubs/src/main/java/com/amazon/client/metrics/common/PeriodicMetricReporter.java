/*
 * Stand-in for the device metrics client, common API (com.amazon.client.metrics.common): a reporter
 * that records its tracked events on a fixed period.
 */
package com.amazon.client.metrics.common;

import java.util.concurrent.TimeUnit;

public interface PeriodicMetricReporter {
    MetricEvent createTrackedMetricEvent(String program, String source);

    void startRecordingPeriodically(long period, TimeUnit unit);
}
