/*
 * Names a metric by the event name it is recorded under.
 */
package com.amazon.fossettingsphotosaccessor.metrics.interfaces;

public interface MetricName {
    String getEventName();
}
