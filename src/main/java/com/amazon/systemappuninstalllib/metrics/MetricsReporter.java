package com.amazon.systemappuninstalllib.metrics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.DataPoint;
import com.amazon.client.metrics.DataPointType;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsException;
import com.amazon.client.metrics.MetricsFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import lombok.NonNull;

/**
 * Process-wide singleton. Metric events are built and recorded on one shared single-thread
 * executor, so tasks run one at a time in submission order.
 */
public class MetricsReporter {

    /**
     * The Executor that handles metrics recording tasks
     */

    public final static Executor EXECUTOR_SERVICE = Executors.newSingleThreadExecutor();

    /**
     * The Log Tag for the class
     */
    final static String TAG = MetricsReporter.class.getSimpleName();
    /**
     * The volatile instance variable that holds the singleton instance
     */
    private static volatile MetricsReporter sInstance = null;
    /**
     * The application version code - initially set to 0
     */
    private static int sAppVersionCode = 0;
    /**
     * The application context
     */
    final Context appContext;

    /**
     * Constructor
     *
     * @param context The application context
     */
    private MetricsReporter(@NonNull Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        // Only the application context is kept, so a caller passing an Activity does not keep that
        // Activity alive through the singleton.
        appContext = context.getApplicationContext();
    }

    /**
     * Gets the singleton instance
     *
     * @param context The application context
     * @return The singleton instance
     */
    public static MetricsReporter getInstance(@NonNull Context context) {
        if (context == null) {
            throw new NullPointerException("context");
        }
        // Double-checked locking. The volatile read makes a fully constructed instance visible
        // without taking the lock, and the second check inside the lock stops two threads from
        // each creating an instance.
        if (sInstance != null) {
            return sInstance;
        }
        synchronized (MetricsReporter.class) {
            if (sInstance == null) {
                // The context given on the first call wins. Later callers get this instance
                // whatever context they pass.
                sInstance = new MetricsReporter(context);
            }
            return sInstance;
        }
    }

    /**
     * Records a counter metric with a count of 1 on the metrics executor,
     * together with the app version code as a data point.
     *
     * @param source      The metric source
     * @param counterName The Name of the Counter
     */
    public final void logCounterMetric(final String source, final String counterName) {
        // The factory lookup, event building and recording all run in the task, so the caller's
        // thread only queues the work.
        final Runnable counterTask = new Runnable() {
            @Override
            public final void run() {
                MetricsFactory metricsFactory = AndroidMetricsFactoryImpl.getInstance(appContext);
                MetricEvent metricEvent = metricsFactory
                        .createMetricEvent(appContext.getPackageName(), source);
                metricEvent.addCounter(MetricsUtil.cleanStringForMetricName(counterName), 1.0);

                // If the version data point fails, the counter is still recorded without it.
                try {
                    int appVersionCode = getVersionCode(appContext);
                    metricEvent.addDataPoint(new DataPoint("AppVersionCode",
                            String.valueOf(appVersionCode), 1, DataPointType.DV));
                } catch (MetricsException e) {
                    Log.e(TAG, "Failed to add metric DataPoint", e);
                }
                metricsFactory.record(metricEvent);
            }
        };
        EXECUTOR_SERVICE.execute(counterTask);
    }

    /**
     * Caches the version code in a plain static. Zero means "not yet read", so an app whose real
     * version code is 0 is looked up on every call. The field is not volatile, so a thread may
     * miss another's cached value and repeat the lookup.
     */
    static int getVersionCode(Context context) {
        if (sAppVersionCode != 0) {
            return sAppVersionCode;
        }
        try {
            sAppVersionCode = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
            return sAppVersionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should not happen since we're using the context's package name
            throw new RuntimeException(e);
        }
    }

}
