package com.amazon.tv.settings.v2.metrics;

import android.content.Context;

import com.amazon.tv.settings.v2.util.MinervaMetricHelper;

/**
 * Sends a metric to the app's metric providers (Minerva): the key/value pair becomes the metric's
 * single dimension.
 */
public final class Metrics {
    private Metrics() {
    }

    public static void sendMetricsToProviders(String[] keyValue, Context context, Metric metric) {
        MinervaMetricHelper.recordCounterMetric(context, keyValue[0], keyValue[1], metric.mAppId,
                metric.mSchemaId, metric.mActionName);
    }
}
