/*
 * Lists metric definitions. Each constant carries its own extra pivot names, while the metric
 * name, group id and schema id are the same constant strings for every entry.
 */
package com.amazon.tv.easyupgradeclientlib.metrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wrapper class for metrics.
 */
public enum MetricInfo {
    NETWORK_EVENT_RECEIVED(new ArrayList<String>(Arrays.asList("Package")));

    public final String mMetricName = "RestoreInterval";
    public final String mMetricGroupId = "<metric-group-id>";
    public final String mMetricSchemaId = "<metric-schema-id>";
    public final List<String> mAdditionalPivots;

    MetricInfo(final ArrayList<String> additionalPivots) {
        mAdditionalPivots = additionalPivots;
    }
}
