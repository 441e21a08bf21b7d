/*
 * Stand-in for the device metrics client (com.amazon.client.metrics, DCM): makes and records metric
 * events. The stand-in keeps what is recorded in memory (AndroidMetricsFactoryImpl).
 */
package com.amazon.client.metrics;

public interface MetricsFactory {
    MetricEvent createMetricEvent(String program, String source);

    void record(MetricEvent event);
}
