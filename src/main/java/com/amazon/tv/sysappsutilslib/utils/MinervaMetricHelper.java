/*
 * Records a counter metric. Each call builds an event with a count of 1 and the given name, adds
 * predefined device, marketplace and account dimensions, and passes it to a shared client on a
 * background thread. The client and the executor are created lazily on the first call, under the
 * class lock, and a volatile flag is set last so that later callers skip the lock.
 */
package com.amazon.tv.sysappsutilslib.utils;

import android.content.Context;
import android.util.Log;

import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.minerva.client.api.AmazonMinervaClientBuilder;
import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.minerva.client.api.Predefined;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A shared method to record counter metrics to Minerva.
 */
public final class MinervaMetricHelper {
    private static final String TAG = MinervaMetricHelper.class.getSimpleName();
    public static AmazonMinerva sMinervaClient;
    public static volatile ThreadPoolExecutor sThreadPoolExecutor;
    public static volatile boolean sInitialized;
    private static final String TITAN_REF_ACTION_MARKER = "iu02/2/02330400";
    private static final String TITAN_REF_TAG = "aoak3zll";

    //Increments the counter in Minerva
    public static void recordCounterMetrics(Context context , String metricName) {
        // The tag and marker are fixed, so every counter recorded here goes under the same event
        // identity and is told apart only by utilsMetricName.
        MetricEvent counterMetric = new MetricEvent(TITAN_REF_TAG, TITAN_REF_ACTION_MARKER);
        counterMetric.addLong("utilsCounter", 1);
        counterMetric.addString("utilsMetricName", metricName);
        // This is double-checked initialization. The volatile read skips the lock once setup is
        // done, and the second check inside the lock stops two racing first callers from each
        // building a client.
        if (!sInitialized) {
            synchronized (MinervaMetricHelper.class) {
                if (!sInitialized) {
                    // One thread with an unbounded queue means records run one at a time, in
                    // submission order. allowCoreThreadTimeOut lets that thread exit after 30 idle
                    // seconds, and a new one is created on the next task.
                    sThreadPoolExecutor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS
                            , new LinkedBlockingDeque<Runnable>());
                    sThreadPoolExecutor.allowCoreThreadTimeOut(true);
                    Log.i(TAG , "Creating Minerva Client");
                    // The context is read only here, on the first call; later calls do not use
                    // their context argument.
                    sMinervaClient =
                            AmazonMinervaClientBuilder.standard(context).withRegion("us-east-1").build();
                    // This is set after both statics are assigned, so a thread that sees true also
                    // sees the executor and the client.
                    sInitialized = true;
                }
            }

        }

        counterMetric.addPredefined(Predefined.SOFTWARE_VERSION);
        counterMetric.addPredefined(Predefined.DEVICE_TYPE);
        counterMetric.addPredefined(Predefined.MARKETPLACE_ID);
        counterMetric.addPredefined(Predefined.COUNTRY_OF_RESIDENCE);
        counterMetric.addPredefined(Predefined.DEVICE_ID);
        counterMetric.addPredefined(Predefined.CUSTOMER_ID);

        // The caller only queues the event and does not wait for record to finish.
        sThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                sMinervaClient.record(counterMetric);
            }
        });
    }
}
