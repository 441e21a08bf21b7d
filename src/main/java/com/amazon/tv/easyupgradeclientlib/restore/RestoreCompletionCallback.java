/*
 * Finishes one restore request by timing it, recording metrics and reporting the result code back
 * to the requesting client. The constructor captures the service, the request's start time and the
 * client's observer. RestoreSettingsTask calls onRestoreCompleted on the executor thread when
 * restoring ends. It logs a timer metric through EUClientLib's reporter and builds and records a
 * Minerva event for NETWORK_EVENT_RECEIVED. It then calls the observer only while the service is
 * still bound.
 */
package com.amazon.tv.easyupgradeclientlib.restore;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.tv.easyupgradeclientlib.EUClientLib;
import com.amazon.tv.easyupgradeclientlib.metrics.MetricInfo;
import com.amazon.tv.easyupgradelib.RestoreObserver;
import com.amazon.tv.easyupgradelib.RestoreResultCode;
import com.amazon.tv.oobe.metricsclient.Metric;
import com.amazon.tv.oobe.metricsclient.OobeCustomPivots;
import com.amazon.tv.oobe.metricsclient.custompivots.IPivotProvider;
import com.amazon.tv.oobe.metricsclient.minerva.MinervaAttributes;
import com.amazon.tv.oobe.metricsclient.minerva.MinervaMetricsClient;
import com.amazon.tv.oobe.metricsclient.minerva.MinervaPredefined;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Callback to update the status after the restore is completed
 */
public final class RestoreCompletionCallback implements RestoreCallback {
    public final RestorationService service;
    public final RestoreObserver restoreObserver;
    public final long restoreStartTimeMillis;

    public RestoreCompletionCallback( RestorationService RestorationService, long
            restoreStartTimeMillis,
                                      RestoreObserver restoreObserver) {
        this.service = RestorationService;
        this.restoreStartTimeMillis = restoreStartTimeMillis;
        this.restoreObserver = restoreObserver;
    }

    /**
     * Sends the result to source service via restoreObserver IPC mechanism
     * @param restoreResultCode restore result code
     */
    public void onRestoreCompleted(RestoreResultCode restoreResultCode) {
        // Elapsed time since the request was received; a start at 1000 and completion at 4000
        // gives 3000.
        long restoreIntervalMillis = System.currentTimeMillis() - restoreStartTimeMillis;

        // The timer metric id includes this service's package name.
        String metricId = "restore_interval_" + service.getPackageName();
        EUClientLib.getInstance().mMetricsReporter
                .logTimerMetric( RestorationService.TAG, metricId, restoreIntervalMillis );

        Context context = service.getApplicationContext();

        // Registers Minerva schema and group ids for every MetricInfo entry, keyed by metric name,
        // so the lookup below can find NETWORK_EVENT_RECEIVED.
        HashMap<String, MinervaAttributes> metricsMap = new HashMap<>();
        for (MetricInfo metricInfo : MetricInfo.values()) {
            metricsMap.put(metricInfo.mMetricName,
                    new MinervaAttributes(metricInfo.mMetricSchemaId, metricInfo.mMetricGroupId));
        }

        final MinervaMetricsClient minervaMetricsClient = new MinervaMetricsClient(context, metricsMap);
        final Metric metric = new Metric(MetricInfo.NETWORK_EVENT_RECEIVED.mMetricName);
        metric.mAdditionalPivots.put("Package", service.getPackageName());

        // Recomputes roughly the request start time from a fresh clock reading: with an interval
        // of 3000 and the clock now at 4002, this gives 1002.
        final long startTime = System.currentTimeMillis() - restoreIntervalMillis;

        // Build and record the minerva event for the metric
        MinervaAttributes attributes = minervaMetricsClient.mMinervaAttributes.get(metric.getMetricName());
        // Without both a group id and a schema id no event is built, so metrics are skipped but
        // the observer is still notified below.
        if (attributes == null || TextUtils.isEmpty(attributes.getGroupId())
                || TextUtils.isEmpty(attributes.getSchemaId())) {
            Log.e(MinervaMetricsClient.TAG, "Invalid minerva attributes found; Returning without recording metrics");
        } else {
            MetricEvent event;
            // An IllegalArgumentException from MetricEvent is logged and the event left null, so
            // only recording is skipped, not the rest of the callback.
            try {
                event = new MetricEvent(attributes.getGroupId(), attributes.getSchemaId());
            } catch (IllegalArgumentException exception) {
                Log.e(MinervaMetricsClient.TAG,
                        "Invalid group/schema id found for metric name: " + metric.getMetricName());
                event = null;
            }
            if (event != null) {
                for (MinervaPredefined predefined : minervaMetricsClient.mPredefinedKeyList) {
                    event.addPredefined(predefined.mPredefined);
                }
                OobeCustomPivots oobeCustomPivots = minervaMetricsClient.mOobeCustomPivots;
                // Asks each registered pivot provider for its current value and merges the results
                // into the metric's pivots alongside the Package pivot.
                HashMap customPivots = new HashMap<>();
                for (Map.Entry entry : (Set<Map.Entry>) oobeCustomPivots.customPivotProviders.entrySet()) {
                    customPivots.put(entry.getKey(), ((IPivotProvider) entry.getValue()).providePivotValue());
                }
                metric.getAdditionalPivots().putAll(customPivots);
                for (Map.Entry<String, String> entry : metric.getAdditionalPivots().entrySet()) {
                    event.addString(entry.getKey(), entry.getValue());
                }
                // The start time is stored as a double under the metric name itself.
                event.addDouble(metric.getMetricName(), startTime);
                minervaMetricsClient.mMinervaClient.record(event);
            }
        }

        // isServiceAlive is true only between onBind and onDestroy; otherwise the result is
        // dropped with a log line. A RemoteException, such as when the client process has died, is
        // only logged.
        if( service.isServiceAlive ) {
            try {
                restoreObserver.onRestoreCompleted(restoreResultCode);
            } catch (RemoteException exception) {
                Log.e(RestorationService.TAG, "Remote exception occured ", exception);
            }
        } else {
            Log.i(RestorationService.TAG, "Service is not alive to send restore result");
        }
    }
}
