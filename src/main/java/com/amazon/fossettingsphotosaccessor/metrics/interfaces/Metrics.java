/*
 * Records named metrics as millisecond durations or as events tagged with any number of recording
 * types.
 */
package com.amazon.fossettingsphotosaccessor.metrics.interfaces;

public interface Metrics {

    void recordSimpleDuration(final MetricName metricName, final double durationMillis);

    void recordSimpleEvent(final MetricName metricName, final MetricRecordingType... recordingTypes);
}
