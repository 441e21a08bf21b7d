/*
 * Records counter and timer metrics without blocking the caller. Each method wraps its work in a
 * Runnable and queues it on one shared single-thread executor, so events are built and recorded
 * one at a time in submission order. The task gets the metrics factory for the application context
 * and creates an event from the app name and source. It then adds a single counter or timer, whose
 * name is passed through MetricsUtil.cleanStringForMetricName, and records the event.
 */
package com.amazon.tv.metrics;

import android.content.Context;
import android.util.Log;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.DataPoint;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsException;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.tv.util.NamedThreadFactory;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MetricsReporter {
    static final String TAG = MetricsReporter.class.getSimpleName();

    /**
     * One worker thread, named after TAG, is shared by both methods, so their tasks never run at
     * the same time.
     */
    private static final Executor sMetricsExecutor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory(TAG));

    /**
     * Returns at once; a count of 1.0 for counterName is recorded later on the metrics thread.
     * Because the name is cleaned only inside the task, a null counterName fails there rather than
     * in the caller.
     */
    public static void logCounterMetric(String appName, Context context,
            String counterName, final String source) {
        // The queued task keeps only the application context, not the context that was passed in.
        final Context appContext = context.getApplicationContext();
        final List<DataPoint> dataPoints = null;
        Runnable metricsTask = new Runnable() {

            @Override
            public final void run() {
                MetricsFactory metricsFactory = AndroidMetricsFactoryImpl.getInstance(appContext);
                MetricEvent event = metricsFactory.createMetricEvent(appName, source);
                event.addCounter(MetricsUtil.cleanStringForMetricName(counterName), 1.0);
                if (dataPoints != null) {
                    try {
                        event.addDataPoints(dataPoints);
                    } catch (MetricsException e) {
                        Log.w(TAG, "Error while adding data points", e);
                    }
                }
                metricsFactory.record(event);
            }
        };
        sMetricsExecutor.execute(metricsTask);
    }

    /**
     * Works like logCounterMetric, but the event gets a timer with value timeInMillis instead of a
     * counter.
     */
    public static void logTimerMetric(String appName, Context context,
            String counterName, final double timeInMillis, final String source) {
        final Context appContext = context.getApplicationContext();
        final List<DataPoint> dataPoints = null;
        Runnable metricsTask = new Runnable() {

            @Override
            public final void run() {
                MetricsFactory metricsFactory = AndroidMetricsFactoryImpl.getInstance(appContext);
                MetricEvent event = metricsFactory.createMetricEvent(appName, source);
                event.addTimer(MetricsUtil.cleanStringForMetricName(counterName), timeInMillis);

                if (dataPoints != null) {
                    try {
                        event.addDataPoints(dataPoints);
                    } catch (MetricsException e) {
                        Log.w(TAG, "Error while adding data points", e);
                    }
                }
                metricsFactory.record(event);
            }
        };
        sMetricsExecutor.execute(metricsTask);
    }
}
