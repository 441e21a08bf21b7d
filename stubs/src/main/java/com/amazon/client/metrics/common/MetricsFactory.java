/*
 * Stand-in for the device metrics client, common API (com.amazon.client.metrics.common): makes and
 * records metric events; the stand-in keeps them in memory (AndroidMetricsFactoryImpl).
 */
package com.amazon.client.metrics.common;

public interface MetricsFactory {
    MetricEvent createMetricEvent(String program, String source);

    void record(MetricEvent event);
}
