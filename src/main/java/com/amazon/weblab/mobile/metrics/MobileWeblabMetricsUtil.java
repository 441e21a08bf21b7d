package com.amazon.weblab.mobile.metrics;

import android.content.Context;

import com.amazon.client.metrics.common.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.common.MetricEvent;
import com.amazon.client.metrics.common.MetricsFactory;
import com.amazon.client.metrics.common.PeriodicMetricReporter;
import com.amazon.client.metrics.common.PeriodicMetricReporterImpl;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

/**
 * Util class used by the MobileWeblabMetricTask class.
 */
public final class MobileWeblabMetricsUtil {
    /**
     * Application context used for submitting the metrics to the metrics factory.
     */
    private static Context mApplicationContext;

    /**
     * PeriodicMetricReporter used by periodic metrics.
     */
    private static PeriodicMetricReporter mPeriodicMetricReporter;

    /**
     * Cache of periodic metrics, keyed by client identifier and metric name.
     */
    private static ConcurrentMap<String, IMobileWeblabMetric> periodicMetricEvents =
            new ConcurrentHashMap<String, IMobileWeblabMetric>();

    /**
     * Fetches periodic metrics form the cache or creates the metrics if its not present in the cache.
     *
     * @param weblabClientIdentifier client Identifier for weblab.
     * @param metricName metric name.
     * @return periodic metric object that is relevant to the given client idenfier and name of the metric.
     */
    public static IMobileWeblabMetric getPeriodicMobileWeblabMetric(
            final String weblabClientIdentifier,
            final String metricName) {
        if (null == weblabClientIdentifier || weblabClientIdentifier.isEmpty()) {
            throw new IllegalArgumentException("weblabClientIdentifier cannot be null or empty");
        }

        if (null == metricName || metricName.isEmpty()) {
            throw new IllegalArgumentException("metricName cannot be null or empty");
        }

        // Entries are keyed as "identifier:metricName". The check and the insert are not atomic,
        // so two threads may each build a metric, but putIfAbsent keeps only the first.
        if (!periodicMetricEvents.containsKey(weblabClientIdentifier + ":" + metricName)) {
            // A tracked event belongs to the periodic reporter, which records it on its own
            // schedule.
            IMobileWeblabMetric periodicWeblabMetric = new MobileWeblabMetric(
                    getPeriodicMetricReporter(weblabClientIdentifier)
                            .createTrackedMetricEvent(
                                    "MobileWeblabAndroidClient",
                                    mApplicationContext.getPackageName() + ":" + weblabClientIdentifier));
            periodicMetricEvents.putIfAbsent(weblabClientIdentifier + ":" + metricName, periodicWeblabMetric);
        }

        // The value is read back from the map rather than taken from the local variable, so every
        // caller gets the instance that actually won the race.
        return periodicMetricEvents.get(weblabClientIdentifier + ":" + metricName);
    }

    /**
     * Creates MobileWeblabMetric object corresponding to the given client ID.
     * @param weblabClientIdentifier  client Identifier for weblab.
     * @return IMobileWeblabMetric object to record metrics for the weblab of the given client.
     */
    public static IMobileWeblabMetric createMobileWeblabMetric(final String weblabClientIdentifier) {

        if (null == weblabClientIdentifier || weblabClientIdentifier.isEmpty()) {
            throw new IllegalArgumentException("weblabClientIdentifier cannot be null or empty");
        }

        // This reads mApplicationContext only after getMetricsFactory() has filled it, because
        // Java evaluates the receiver before the arguments.
        MetricEvent metricEvent = getMetricsFactory()
                .createMetricEvent("MobileWeblabAndroidClient",
                                   mApplicationContext.getPackageName() + ":" + weblabClientIdentifier);
        IMobileWeblabMetric mobileWeblabMetric = new MobileWeblabMetric(metricEvent);
        return mobileWeblabMetric;
    }

    /**
     * Writes the metrics object for the given IMobileWeblabMetric.
     * @param mobileWeblabMetric IMobileWeblabMetric to record.
     */
    public static void recordMobileWeblabMetric(final IMobileWeblabMetric mobileWeblabMetric) {
        if (null == mobileWeblabMetric) {
            throw new IllegalArgumentException("mobileWeblabMetric cannot be null");
        }
        // The cast is valid only for metrics whose getMetric() returns a MetricEvent, as
        // MobileWeblabMetric's does.
        getMetricsFactory().record((MetricEvent) mobileWeblabMetric.getMetric());
    }

    /**
     * Gets singleton metrics factory instance.
     * @return Metric Factory to be used for writing metrics.
     */
    private static MetricsFactory getMetricsFactory() {
        // The context is filled lazily on first use from ApplicationContextHolder. This method is
        // not synchronized.
        if (null == mApplicationContext) {
            mApplicationContext = ApplicationContextHolder.getApplicationContext();
        }
        return AndroidMetricsFactoryImpl.getInstance(mApplicationContext);
    }

    /**
     * Creates a new instance of the periodic metric reporter. It only creates new reporter if its not already created.
     *
     * @return PeriodicMetricReporter for use by periodic metrics.
     */
    private static synchronized PeriodicMetricReporter getPeriodicMetricReporter(
            final String weblabClientIdentifier) {

        if (null == mApplicationContext) {
            mApplicationContext = ApplicationContextHolder.getApplicationContext();
        }
        // Only one reporter is ever built. Its program name uses the identifier from the first
        // call only, so later identifiers reuse it.
        if (null == mPeriodicMetricReporter) {
            mPeriodicMetricReporter = new PeriodicMetricReporterImpl(getMetricsFactory(),
                    "MobileWeblabAndroidClient",
                    mApplicationContext.getPackageName() + ":" + weblabClientIdentifier);
            // The reporter flushes its tracked events every 5 seconds.
            mPeriodicMetricReporter
                    .startRecordingPeriodically(5L,
                            TimeUnit.SECONDS);
        }
        return mPeriodicMetricReporter;
    }
}
