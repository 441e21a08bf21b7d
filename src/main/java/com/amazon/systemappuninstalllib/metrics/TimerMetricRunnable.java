package com.amazon.systemappuninstalllib.metrics;

import android.util.Log;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.DataPoint;
import com.amazon.client.metrics.DataPointType;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsException;
import com.amazon.client.metrics.MetricsFactory;

/**
 * Runnable used to write a timer metric.
 */
public final class TimerMetricRunnable implements Runnable {

    /**
     * The MetricsReporter instance which holds the app context - which is required
     * to be passed around when we create a Metrics Event
     */
    final MetricsReporter reporter;
    /**
     * The metric source
     */
    final String source;
    /**
     * The Name of the Timer
     */
    final String timerName;
    /**
     * The time in milliseconds for what is being recorded
     */
    final long timeInMillis;

    /**
     * Constructor
     *
     * @param reporter     MetricsReporter instance which holds the app context - which is required
     *                     to be passed around when we create a Metrics Event
     * @param source       The metric source
     * @param timerName    The Name of the Timer
     * @param timeInMillis The time in milliseconds for what is being recorded
     */
    public TimerMetricRunnable(MetricsReporter reporter, String source, String timerName,
                               long timeInMillis) {
        this.reporter = reporter;
        this.source = source;
        this.timerName = timerName;
        this.timeInMillis = timeInMillis;
    }

    @Override
    public final void run() {
        // Builds the event when run rather than when constructed, so the app context is read
        // through the reporter at execution time.
        MetricsFactory metricsFactory = AndroidMetricsFactoryImpl.getInstance(reporter.appContext);
        MetricEvent metricEvent = metricsFactory
                .createMetricEvent(reporter.appContext.getPackageName(), source);
        // The timer name is cleaned the same way as counter names, which cuts it to 64 characters
        // and drops disallowed characters.
        metricEvent.addTimer(MetricsUtil.cleanStringForMetricName(timerName), timeInMillis);

        // If the version data point fails, it is logged and the timer is still recorded.
        try {
            int appVersionCode = MetricsReporter.getVersionCode(reporter.appContext);
            metricEvent.addDataPoint(new DataPoint("AppVersionCode",
                    String.valueOf(appVersionCode), 1, DataPointType.DV));
        } catch (MetricsException e) {
            Log.e(MetricsReporter.TAG, "Failed to add metric DataPoint", e);
        }
        metricsFactory.record(metricEvent);
    }
}
