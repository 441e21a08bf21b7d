package com.amazon.fossettingsphotosaccessor.metrics.interfaces;

/** The type of method to use to record the metric with Minerva. */
public enum MetricRecordingType {
    CUSTOMER,
    STANDARD,
}
