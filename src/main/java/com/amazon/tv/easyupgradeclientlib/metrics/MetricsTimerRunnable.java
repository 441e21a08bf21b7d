/*
 * Records one timer measurement as a metric event. The event is named by the app package and the
 * given source, and it carries the cleaned timer name with its duration and the app version code
 * as a data point. It is then handed to the shared metrics factory. The application context comes
 * from a MetricsReporter, so that reporter must exist before run is called.
 */
package com.amazon.tv.easyupgradeclientlib.metrics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.DataPoint;
import com.amazon.client.metrics.DataPointType;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsException;
import com.amazon.client.metrics.MetricsFactory;

public final class MetricsTimerRunnable implements Runnable {
    final MetricsReporter reporter;
    final String source;
    final String timerName;
    final long timeInMillis;

    public MetricsTimerRunnable(MetricsReporter reporter, String source, String timerName, long timeInMillis) {
        this.reporter = reporter;
        this.source = source;
        this.timerName = timerName;
        this.timeInMillis = timeInMillis;
    }

    @Override
    public final void run() {
        MetricsFactory metricsFactory = AndroidMetricsFactoryImpl.getInstance(this.reporter.appContext);
        MetricEvent event = metricsFactory.createMetricEvent(this.reporter.appContext.getPackageName(), this.source);
        // Timer names pass through cleanStringForMetricName, so "Load Time" is recorded as
        // "LoadTime".
        event.addTimer(MetricsUtil.cleanStringForMetricName(this.timerName), this.timeInMillis);
        Context context = this.reporter.appContext;
        if (context == null) {
            throw new NullPointerException("context");
        } else if (metricsFactory == null) {
            throw new NullPointerException("metricsFactory");
        } else if (event == null) {
            throw new NullPointerException("metric");
        } else {
            // If adding the version data point fails, the failure is logged and the event is still
            // recorded without it.
            try {
                int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                DataPoint dp = new DataPoint("AppVersionCode", String.valueOf(versionCode), 1, DataPointType.DV);
                event.addDataPoint(dp);
            } catch (MetricsException | PackageManager.NameNotFoundException e) {
                Log.e(MetricsReporter.TAG, "Failed to add metric DataPoint", e);
            }
            metricsFactory.record(event);
        }
    }
}
