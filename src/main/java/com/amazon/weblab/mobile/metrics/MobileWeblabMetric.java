package com.amazon.weblab.mobile.metrics;

import com.amazon.client.metrics.common.MetricEvent;
import com.amazon.weblab.mobile.utils.TestUtils;

import java.util.Locale;

/**
 * Class that is responsible for exposing different type of WeblabClient metrics.
 */
public final class MobileWeblabMetric implements IMobileWeblabMetric {

    /**
     * Metric event object for which the metrics will be recorded.
     */
    private MetricEvent mMetricEvent;

    /**
     * Public constructor.
     * @param metricEvent The metric event that this can write to. Must not be null.
     * @throws IllegalArgumentException if metric is null.
     */
    public MobileWeblabMetric(MetricEvent metricEvent) {
        // The null check happens here so that every later call can use mMetricEvent without
        // checking it.
        if (null == metricEvent) {
            throw new IllegalArgumentException("metricEvent cannot be null");
        }
        mMetricEvent = metricEvent;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void logTime(String name, double value) {
        mMetricEvent.addTimer(name, value);
        TestUtils.logIfUnderTest(String.format(Locale.US, "logTime: name=%s, value=%f", name, value));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void log(String name, int value) {
        mMetricEvent.addCounter(name, value);
        TestUtils.logIfUnderTest(String.format(Locale.US, "log: name=%s, value=%d", name, value));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void increment$505d11e1(String name) {
        mMetricEvent.incrementCounter$505d11e1(name);
        // The log line reports the fixed step of 1.0, matching the increment done just above.
        TestUtils.logIfUnderTest(String.format(Locale.US, "increment: name=%s, value=%f", name, 1.0));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void logError(String name, String errorMessage, int errorCount) {
        // The error count is written as an ordinary counter under the caller's name, and the
        // message is stored separately.
        mMetricEvent.addCounter(name, errorCount);
        // A null message is recorded as the literal text "null" so that the length check below
        // cannot throw.
        if (null == errorMessage) {
            errorMessage = "null";
        }
        // Messages longer than 400 characters are cut to exactly their first 400 characters, and
        // shorter ones pass through unchanged.
        if (errorMessage.length() > 400) {
            errorMessage = errorMessage.substring(0, 400);
        }
        mMetricEvent.addString("ErrorMessage", errorMessage);
        TestUtils.logIfUnderTest(String.format(Locale.US, "logError: name=%s, value=%d ", name, errorCount));

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getMetric() {
        return mMetricEvent;
    }
}
