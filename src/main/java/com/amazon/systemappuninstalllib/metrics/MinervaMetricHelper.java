/*
 * Builds counter events for app uninstalls and records them through a Minerva client on one
 * background thread. recordAppCounterMetrics fills a counter event and passes it to
 * addPredefinedKeysAndRecord. On first use, that method creates the executor and the client under
 * a class lock. It then attaches device and account predefined keys and queues the record call.
 * Events are recorded in the order they were submitted, and never on the caller's thread.
 */
package com.amazon.systemappuninstalllib.metrics;

import android.content.Context;
import android.util.Log;

import com.amazon.systemappuninstalllib.Utils;

import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.minerva.client.api.AmazonMinervaClientBuilder;
import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.minerva.client.api.Predefined;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class MinervaMetricHelper {
    public static final String TAG = Utils.getSafeTag(MinervaMetricHelper.class.getSimpleName());
    public static volatile ThreadPoolExecutor sThreadPoolExecutor;
    public static AmazonMinerva sMinervaClient;
    public static volatile boolean sInitialized = false;

    /**
     * Each call counts one occurrence: appLevelCounter is always 1, tagged with appName and
     * appLevelKey, so the counts add up per app and key.
     */
    public static void recordAppCounterMetrics(Context context, String appName, String appLevelPreDefinedKey) {
        // Create event objects.
        MetricEvent uninstallAppCounterMetricEvent = new MetricEvent("qyds2ak3", "78up/2/02330400");
        uninstallAppCounterMetricEvent.addLong("appLevelCounter", 1L);
        uninstallAppCounterMetricEvent.addString("appName", appName);
        uninstallAppCounterMetricEvent.addString("appLevelKey", appLevelPreDefinedKey);
        addPredefinedKeysAndRecord(context, uninstallAppCounterMetricEvent);
    }

    public static void addPredefinedKeysAndRecord(Context context, MetricEvent metricEvent) {
        if (!sInitialized) {
            synchronized (MinervaMetricHelper.class) {
                // The second check inside the lock stops two threads that both saw sInitialized as
                // false from each creating an executor and a client. Later calls skip the lock
                // entirely.
                if (!sInitialized) {
                    // single thread, kept alive for 30 seconds when idle
                    sThreadPoolExecutor = new ThreadPoolExecutor(1, 1, 30000L, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<>());
                    // Lets the single worker thread exit after 30 idle seconds. The next execute
                    // call starts a new thread.
                    sThreadPoolExecutor.allowCoreThreadTimeOut(true);
                    Log.i(TAG, "Creating Minerva Client");
                    sMinervaClient = AmazonMinervaClientBuilder.standard(context)
                            .withRegion("us-east-1")
                            .build();
                    sInitialized = true;
                }
            }
        }
        metricEvent.addPredefined(Predefined.SOFTWARE_VERSION);
        metricEvent.addPredefined(Predefined.DEVICE_TYPE);
        metricEvent.addPredefined(Predefined.MARKETPLACE_ID);
        metricEvent.addPredefined(Predefined.COUNTRY_OF_RESIDENCE);
        metricEvent.addPredefined(Predefined.DEVICE_ID);
        metricEvent.addPredefined(Predefined.CUSTOMER_ID);

        // Only the first call's context is used, to build the client. Later calls use their
        // context for nothing.
        sThreadPoolExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                sMinervaClient.record(metricEvent);
            }
        });
    }
}
