/*
 * Builds counter and timer events in one metric group and passes each to a shared emit step.
 * Counter events carry MetricName, an optional PackageName and Count 1; timer events carry TimeMs
 * instead. The name-only methods delegate with a null package.
 */
package com.amazon.tv.settingslib;

import android.util.Log;

import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.storage.rro.metrics.IMetrics;
import com.amazon.tv.settings.v2.storage.RROMetricsEmitter;

import androidx.media3.ui.SharedInstances;

/**
 * The RRO library's metrics recorder. Events go to the Minerva client of the
 * emitter the Application stored in {@link SharedInstances#metricsInstance}; without one they are only logged.
 */
public final class RROMetricsRecorder {
    private static final String TAG = "RROMetrics";
    public static final String METRIC_GROUP_ID = "rroMetrics";
    public static final String COUNTER_SCHEMA_ID = "rroMetrics/counter/1";
    public static final String TIMER_SCHEMA_ID = "rroMetrics/timer/1";

    private RROMetricsRecorder() {
    }

    public static IMetrics getMetrics() {
        return SharedInstances.metricsInstance;
    }

    public static void recordMetricEvent(final String name) {
        recordMetricEventForPackage(name, null);
    }

    public static void recordMetricEventForPackage(final String name, final String packageName) {
        final MetricEvent event = new MetricEvent(METRIC_GROUP_ID, COUNTER_SCHEMA_ID);
        event.addString("MetricName", name);
        // With a null package the PackageName field is left out rather than stored empty.
        if (packageName != null) {
            event.addString("PackageName", packageName);
        }
        // Each call records one occurrence, so three calls give three events of Count 1.
        event.addLong("Count", 1L);
        emit(event);
    }

    public static void recordTimingMetric(final String name, final long timeMs) {
        recordTimingMetricForPackage(name, null, timeMs);
    }

    public static void recordTimingMetricForPackage(final String name, final String packageName, final long timeMs) {
        final MetricEvent event = new MetricEvent(METRIC_GROUP_ID, TIMER_SCHEMA_ID);
        event.addString("MetricName", name);
        if (packageName != null) {
            event.addString("PackageName", packageName);
        }
        // The time is stored as given, with no check on zero or negative values.
        event.addLong("TimeMs", timeMs);
        emit(event);
    }

    private static void emit(final MetricEvent event) {
        final IMetrics metrics = getMetrics();
        // A null metricsInstance fails this instanceof test too, so the event falls to the log
        // branch.
        if (metrics instanceof RROMetricsEmitter) {
            ((RROMetricsEmitter) metrics).mMinervaClient.record(event);
        } else if (Log.isLoggable(TAG, Log.DEBUG)) {
            // When DEBUG logging is off for this tag, the event is dropped without any trace.
            Log.d(TAG, "No metrics emitter, dropping " + event);
        }
    }
}
