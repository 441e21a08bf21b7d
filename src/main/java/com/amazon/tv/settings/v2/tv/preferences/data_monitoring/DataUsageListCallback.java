package com.amazon.tv.settings.v2.tv.preferences.data_monitoring;

/**
 * Receives the data usage list built by {@link DataUsageCollectorTask}
 */
public interface DataUsageListCallback {
}
