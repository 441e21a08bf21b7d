/*
 * Builds metric events for cache clearing and sends them in the background. Each logging method
 * fills in its own fields and then passes the event to addPredefinedKeysAndEmit. That method
 * attaches device and customer attributes and records the event on a new single-thread executor,
 * so callers do not wait for the upload.
 */
package com.amazon.storage.dynamicoffload.metrics;

import android.content.Context;

import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.minerva.client.api.Predefined;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Class for sending the metrics to Amazon Minerva
 */
public final class MetricsReporterClearCache {

    /**
     * Each call starts its own executor, and calling shutdown right after execute lets the single
     * queued task finish before the thread ends.
     */
    public static void addPredefinedKeysAndEmit(Context context,
        MetricEvent event) {
        event.addPredefined(Predefined.DEVICE_TYPE);
        event.addPredefined(Predefined.SOFTWARE_VERSION);
        event.addPredefined(Predefined.MARKETPLACE_ID);
        event.addPredefined(Predefined.COUNTRY_OF_RESIDENCE);
        event.addPredefined(Predefined.DEVICE_ID);
        event.addPredefined(Predefined.CUSTOMER_ID);
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new MetricEventRecordTask(context,
            event));
        executorService.shutdown();
    }

    public static void logClearCachePackageMetric(Context context,
        HashMap hashMap) {
        // One event is emitted per package, and an empty map emits nothing. Values must be
        // non-null Long byte counts, or the cast or unboxing throws.
        for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
            String packageName = (String) entry.getKey();
            // Integer division truncates, so 1536 bytes reports 1 KB and anything under 1024 bytes
            // reports 0.
            long kilobyteClearCache = ((Long) entry.getValue()) / 1024;
            MetricEvent metricEvent = new MetricEvent("zrv7ti82", "poey/2/02330400");
            metricEvent.addString("PackageName", packageName);
            metricEvent.addLong("ClearCacheKB", kilobyteClearCache);
            addPredefinedKeysAndEmit(context, metricEvent);
        }
    }

    public static void logCounterMetric(long value, Context context, String key) {
        MetricEvent metricEvent = new MetricEvent("zrv7ti82", "0et4/2/02330400");
        metricEvent.addString("ClearCacheMetricKey", key);
        metricEvent.addLong("ClearCacheMetricValue", value);
        addPredefinedKeysAndEmit(context, metricEvent);
    }
}
