package com.amazon.weblab.mobile.metrics;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Class that provides the API implementation for logging different type of
 * metadata and mapping them to weblab dimension.
 */
public final class MobileWeblabMetricTask {

    /**
     * Increment a metric.
     *
     * @param metricName            metric name.
     * @param weblabClientIdentifier unique identifer for weblab the client.
     */
    public static void incrementPeriodicMetric$3b99a755(
            final String metricName,
            final String weblabClientIdentifier) {
        // Periodic metrics run on the caller's thread rather than the executor. They reuse a
        // cached event that the reporter flushes on a schedule, so nothing is recorded here.
        IMobileWeblabMetric mobileMetric =
                MobileWeblabMetricsUtil.getPeriodicMobileWeblabMetric(weblabClientIdentifier, metricName);
        // Bad identifiers or names fail in the lookup above, before anything is incremented.
        mobileMetric.increment$505d11e1(metricName);
    }

    /**
     * Submit a task for logging an integer metric.
     *
     * @param metricName            metric name.
     * @param value                 value of the integer counter.
     * @param weblabClientIdentifier unique identifier for each of the weblabs.
     *
     * @return future, which could be used to track the status of the task.
     */
    public static Future<Void> logMetric(
            final String metricName,
            final String weblabClientIdentifier,
            final int value) {
        // Each call builds its own event inside the task, so tasks never share a MetricEvent. Any
        // exception, such as an empty identifier, ends up in the returned Future rather than being
        // thrown to the caller.
        return MobileWeblabMetricExecutor.ExecutorHolder.INSTANCE.executorService.submit(
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        IMobileWeblabMetric mobileMetric =
                                MobileWeblabMetricsUtil.createMobileWeblabMetric(weblabClientIdentifier);
                        // The value must be logged before the event is recorded, because recording
                        // closes the event.
                        mobileMetric.log(metricName, value);

                        // After this point, the metricEvent cannot be used to record anything.
                        MobileWeblabMetricsUtil.recordMobileWeblabMetric(mobileMetric);
                        return null;
                    }
                }
        );
    }

    /**
     * Submit a task for logging an timer metric.
     *
     * @param timerName             timer name.
     * @param timerValue            value to be logged for the timer.
     * @param weblabClientIdentifier unique identifier for each of the weblabs.
     *
     * @return future, which could be used to track the status of the task.
     */
    public static Future<Void> logTimerMetric(
            final String timerName,
            final double timerValue,
            final String weblabClientIdentifier) {
        // This works like logMetric, but it writes a timer value instead of a counter.
        return MobileWeblabMetricExecutor.ExecutorHolder.INSTANCE.executorService.submit(
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        IMobileWeblabMetric mobileMetric =
                                MobileWeblabMetricsUtil.createMobileWeblabMetric(weblabClientIdentifier);
                        mobileMetric.logTime(timerName, timerValue);

                        // After this point, the metricEvent cannot be used to record anything.
                        MobileWeblabMetricsUtil.recordMobileWeblabMetric(mobileMetric);
                        return null;
                    }
                });
    }

    /**
     * Submit task for logging an error metric.
     *
     * @param errorCounterName      name of the error counter.
     * @param errorMessage          error message.
     * @param weblabClientIdentifier unique identifier for each of the weblabs.
     *
     * @return future, which could be used to track the status of the task.
     */
    public static Future<Void> logErrorMetric$dabe69a(
            final String errorCounterName,
            final String errorMessage,
            final String weblabClientIdentifier) {
        // The error counter is always logged with a count of 1, so each call reports exactly one
        // error.
        return MobileWeblabMetricExecutor.ExecutorHolder.INSTANCE.executorService.submit(
                new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        IMobileWeblabMetric mobileMetric =
                                MobileWeblabMetricsUtil.createMobileWeblabMetric(weblabClientIdentifier);
                        mobileMetric.logError(errorCounterName, errorMessage, 1);

                        // After this point, the metricEvent cannot be used to record anything.
                        MobileWeblabMetricsUtil.recordMobileWeblabMetric(mobileMetric);
                        return null;
                    }
                });
    }
}
