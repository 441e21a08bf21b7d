package com.amazon.tv.settings.v2.tv.preferences.data_monitoring;

import java.util.List;

/**
 * Receives the data usage list built by {@link DataUsageCollectorTask}
 */
public interface DataUsageListCallback {
    void onDataUsageListFetched(List<DataUsageItem> appsDataUsageList);
}
