/*
 * Queues counter and timer metrics on one shared single-thread executor and enriches each event
 * before recording it. The shorter counter overloads fill in defaults and all end in the full
 * logCounterMetric, which takes an optional extra data point and a count. Each task looks up the
 * signed-in account and uses isEnabled to classify the user as anonymous, authenticated or
 * unknown. It then reads the global "frozenMode" setting and adds the app's version code from
 * getVersionCode, which caches it in a static field. Counter and timer tasks share this enrichment
 * and differ only in the metric they add.
 */
package com.amazon.tv.settingslib.metrics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.DataPoint;
import com.amazon.client.metrics.DataPointType;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsException;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.MAPFuture;
import com.amazon.tv.util.NamedThreadFactory;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MetricsReporter {
    private static final String TAG = MetricsReporter.class.getSimpleName();
    /**
     * Cache for getVersionCode, where 0 means not yet loaded, so a package whose version code
     * really is 0 is looked up again on every call. It is read and written only from tasks on the
     * single metrics thread.
     */
    private static int sAppVersionCode = 0;

    /**
     * Runs every task in submission order on one thread. This also keeps the account lookups and
     * the blocking wait in isEnabled off the caller's thread.
     */
    private static final Executor sMetricsExecutor =
            Executors.newSingleThreadExecutor(new NamedThreadFactory(TAG));

    /**
     * Counter with no extra data point.
     */
    public static void logCounterMetric(final Context context, final String appName,
            final String source, final String counterName, final int count) {
        logCounterMetric(context, appName, source, counterName, null, count);
    }

    /**
     * Returns at once; the event is built and recorded later on the metrics thread. A null
     * dataPoint is skipped, and count becomes the counter's value.
     */
    public static void logCounterMetric(final Context context, final String appName,
            final String source, final String counterName, final DataPoint dataPoint,
            final int count) {
        final Context appContext = context.getApplicationContext();
        Runnable metricsTask = new Runnable() {

            @Override
            public final void run() {
                MetricsFactory metricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
                MetricEvent event = metricsFactory.createMetricEvent(appName, source);
                event.addCounter(MetricsUtil.cleanStringForMetricName(counterName),
                        count);
                String directedId = (new MAPAccountManager(appContext)).getAccount();
                // If any addDataPoint throws MetricsException, the remaining data points are
                // skipped, but the event is still recorded below with whatever was already added.
                try {
                    if (dataPoint != null) {
                        event.addDataPoint(dataPoint);
                    }
                    boolean isDeviceLoggedIn = (directedId != null);
                    // isEnabled returns false on a lookup failure, so a signed-in account is
                    // then reported as "authenticated".
                    boolean isAnonymous = isEnabled(directedId, appContext);
                    String userIdentity = "";
                    // An account that isEnabled marks anonymous gives "anonymous", any other
                    // account gives "authenticated", and a null account gives "unknown".
                    if (isDeviceLoggedIn && isAnonymous) {
                        userIdentity = "anonymous";
                    } else if (isDeviceLoggedIn) {
                        userIdentity = "authenticated";
                    } else {
                        userIdentity = "unknown";
                    }
                    event.addDataPoint(
                            new DataPoint("userIdentity", userIdentity, 1, DataPointType.DV));

                    String frozenMode =
                            Settings.Global.getString(appContext.getContentResolver(), "frozenMode");
                    // Only the exact value "enabled" means frozen; a missing setting (null) or any
                    // other value reports "full".
                    String experienceMode = "enabled".equals(frozenMode) ? "frozen" : "full";
                    event.addDataPoint(
                            new DataPoint("experienceMode", experienceMode, 1, DataPointType.DV));
                    int packageVersion = getVersionCode(appContext);
                    event.addDataPoint(new DataPoint("AppVersionCode",
                            String.valueOf(packageVersion), 1, DataPointType.DV));
                } catch (MetricsException e) {
                    Log.e(TAG, "Failed to add metric DataPoint", e);
                }
                metricsFactory.record(event);
            }
        };
        sMetricsExecutor.execute(metricsTask);
    }

    /**
     * Counter with a count of 1 and no extra data point.
     */
    public static void logCounterMetric(final Context context, String appName, String source,
            String counterName) {
        logCounterMetric(context, appName, source, counterName, 1);
    }

    /**
     * Uses a fixed app name and the caller's package name as source.
     */
    public static void logCounterMetric(Context context, String counterName) {
        logCounterMetric(context, "FireTVSettings", context.getPackageName(), counterName);
    }

    /**
     * Works like the full counter method, but adds a timer of timeInMillis and has no extra data
     * point. The identity, experience mode and version code data points are added the same way.
     */
    public static void logTimerMetric(final Context context, final String appName,
            final String source, final String timerName, final long timeInMillis) {
        final Context appContext = context.getApplicationContext();
        Runnable metricsTask = new Runnable() {

            @Override
            public final void run() {
                MetricsFactory metricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
                MetricEvent event = metricsFactory.createMetricEvent(appName, source);
                event.addTimer(MetricsUtil.cleanStringForMetricName(timerName), timeInMillis);
                String directedId = (new MAPAccountManager(appContext)).getAccount();
                try {
                    boolean isDeviceLoggedIn = directedId != null;
                    boolean isAnonymous = isEnabled(directedId, appContext);
                    String userIdentity = "";
                    if (isDeviceLoggedIn && isAnonymous) {
                        userIdentity = "anonymous";
                    } else if (isDeviceLoggedIn) {
                        userIdentity = "authenticated";
                    } else {
                        userIdentity = "unknown";
                    }
                    event.addDataPoint(
                            new DataPoint("userIdentity", userIdentity, 1, DataPointType.DV));
                    String frozenMode =
                            Settings.Global.getString(appContext.getContentResolver(), "frozenMode");
                    String experienceMode = "enabled".equals(frozenMode) ? "frozen" : "full";
                    event.addDataPoint(
                            new DataPoint("experienceMode", experienceMode, 1, DataPointType.DV));
                    int packageVersion = getVersionCode(appContext);
                    event.addDataPoint(new DataPoint("AppVersionCode",
                            String.valueOf(packageVersion), 1, DataPointType.DV));
                } catch (MetricsException e) {
                    Log.e(TAG, "Failed to add metric DataPoint", e);
                }
                metricsFactory.record(event);
            }
        };
        sMetricsExecutor.execute(metricsTask);
    }

    /**
     * Reads the account's "isAnonymous" attribute, waits for the result and turns it into a
     * boolean with Boolean.valueOf. An empty or null id returns false without a lookup.
     */
    private static boolean isEnabled(String directedId, Context context) {
        if (TextUtils.isEmpty(directedId)) {
            Log.i(TAG, "DirectedID is empty");
            return false;
        }
        MAPFuture<Bundle> attrFuture = CustomerAttributeStore.getInstance(
                context).getAttribute(directedId, "isAnonymous", null);
        try {
            return Boolean.valueOf(CustomerAttributeStore.getValueOrAttributeDefault(
                    attrFuture.get()));
        } catch (MAPCallbackErrorException | InterruptedException | ExecutionException e) {
            Log.e(TAG, "Error retrieving anonymous account status", e);
            // Catching InterruptedException clears the thread's interrupt flag, so it is set again
            // here for the executor thread to see.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            // A lookup failure is logged and treated as not anonymous.
            return false;
        }
    }

    /**
     * Returns the cached value when it is non-zero; otherwise reads versionCode from
     * PackageManager and stores it. A NameNotFoundException is rethrown as a RuntimeException,
     * which the tasks do not catch, so that task ends without recording its event.
     */
    private static int getVersionCode(Context context) {
        if (sAppVersionCode != 0) {
            return sAppVersionCode;
        }

        try {
            return sAppVersionCode =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
