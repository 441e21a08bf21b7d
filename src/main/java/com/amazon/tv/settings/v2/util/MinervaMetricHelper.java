package com.amazon.tv.settings.v2.util;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.minerva.client.api.AmazonMinervaClientBuilder;
import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.minerva.client.api.Predefined;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Records the settings app's counter, change, timer and data metrics to Minerva. Every metric is
 * an event of (appId, schemaId) whose value field is {@code metricName}, with each pair of
 * {@code dimensions} added as a string field. Events are sent in call order on one worker thread.
 */
public final class MinervaMetricHelper {
    public static final String TAG = Utils.getSafeTag("MinervaMetricHelper");
    public static AmazonMinerva sMinervaClient;
    public static volatile ThreadPoolExecutor sThreadPoolExecutor;
    public static volatile boolean sInitialized;

    private MinervaMetricHelper() {
    }

    /** Counts one occurrence of {@code metricName} with the given dimensions. */
    public static void recordCounterMetrics(Context context, String appId, String schemaId, String metricName,
            List<Pair<String, String>> dimensions) {
        MetricEvent event = new MetricEvent(appId, schemaId);
        event.addLong(metricName, 1L);
        record(context, event, dimensions);
    }

    /** Counts one occurrence of {@code metricName} with the single dimension (key, value). */
    public static void recordCounterMetric(Context context, String key, String value, String appId, String schemaId,
            String metricName) {
        recordCounterMetrics(context, appId, schemaId, metricName, Collections.singletonList(Pair.create(key, value)));
    }

    /** Records a value change of a setting: previous and new value under {@code changeType}. */
    public static void recordChangeMetric(Context context, String appId, String schemaId, String oldValue,
            String newValue, String changeType, String settingName, String metricName) {
        MetricEvent event = new MetricEvent(appId, schemaId);
        event.addLong(metricName, 1L);
        event.addString(changeType, settingName);
        event.addString("oldValue", oldValue);
        event.addString("newValue", newValue);
        record(context, event, null);
    }

    /** Records a value change of one app's switch (applications schema), with the app's package. */
    public static void recordChangeMetric(Context context, String oldValue, String newValue, String settingName,
            String packageName) {
        MetricEvent event = new MetricEvent("iwbyfje5", "y2vg/2/02330400");
        event.addLong("applicationSwitchCounter", 1L);
        event.addString("applicationSwitchType", settingName);
        event.addString("packageName", packageName);
        event.addString("oldValue", oldValue);
        event.addString("newValue", newValue);
        record(context, event, null);
    }

    /** Records a duration in milliseconds. */
    public static void recordTimerMetrics(Context context, String appId, String schemaId, String metricName,
            long timeInMillis, List<Pair<String, String>> dimensions) {
        MetricEvent event = new MetricEvent(appId, schemaId);
        event.addLong(metricName, timeInMillis);
        record(context, event, dimensions);
    }

    /** Records a measured value (a count, a size, a position). */
    public static void recordDataMetrics(Context context, String appId, String schemaId, String metricName,
            long value, List<Pair<String, String>> dimensions) {
        MetricEvent event = new MetricEvent(appId, schemaId);
        event.addLong(metricName, value);
        record(context, event, dimensions);
    }

    private static void record(Context context, final MetricEvent event, List<Pair<String, String>> dimensions) {
        if (dimensions != null) {
            for (Pair<String, String> dimension : dimensions) {
                event.addString(dimension.first, dimension.second);
            }
        }
        // Double-checked locking builds the executor and the client once; sInitialized is set
        // last so no thread sees it true before both exist.
        if (!sInitialized) {
            synchronized (MinervaMetricHelper.class) {
                if (!sInitialized) {
                    sThreadPoolExecutor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
                            new LinkedBlockingDeque<Runnable>());
                    sThreadPoolExecutor.allowCoreThreadTimeOut(true);
                    Log.i(TAG, "Creating Minerva Client");
                    sMinervaClient = AmazonMinervaClientBuilder.standard(context.getApplicationContext())
                            .withRegion("us-east-1").build();
                    sInitialized = true;
                }
            }
        }
        event.addPredefined(Predefined.SOFTWARE_VERSION);
        event.addPredefined(Predefined.DEVICE_TYPE);
        event.addPredefined(Predefined.MARKETPLACE_ID);
        event.addPredefined(Predefined.COUNTRY_OF_RESIDENCE);
        sThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                sMinervaClient.record(event);
            }
        });
    }
}
