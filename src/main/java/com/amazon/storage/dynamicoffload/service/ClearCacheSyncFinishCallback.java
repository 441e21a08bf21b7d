/*
 * Decides after each configuration sync whether a cache-clearing run is needed. onFinish checks,
 * in order, whether the configuration exists, whether the feature is on, whether free space on
 * /data is below the threshold and whether any unused packages are left. Every check that stops
 * the run ends it with finishAndScheduleNext on the service, except a missing configuration, which
 * reports failure through the result callback. Only when all checks pass are the package list and
 * the same callback handed to the Application, which does the clearing and reports the outcome.
 */
package com.amazon.storage.dynamicoffload.service;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.amazon.storage.dynamicoffload.ClearCacheHelper;
import com.amazon.storage.dynamicoffload.SyncFinishCallback;
import com.amazon.storage.dynamicoffload.metrics.MetricsReporterClearCache;
import com.amazon.storage.dynamicoffload.model.ClearCacheConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Receives the synced cache-clearing configuration and starts the clearing: when free space on /data is below the
 * configured threshold, the caches of installed packages not used for {@code unusedDaysBaseline} days (and not on
 * the deny list) are cleared through the Application.
 */
public final class ClearCacheSyncFinishCallback implements SyncFinishCallback {
    /**
     * The one context used for the whole run: metrics, usage and package queries, scheduling the
     * next run, and reaching the Application.
     */
    public final ClearCacheService service;

    public ClearCacheSyncFinishCallback(final ClearCacheService service) {
        this.service = service;
    }

    public void onFinish(final ClearCacheConfiguration configuration) {
        final ClearCacheService service = this.service;
        // Created before any check so that both the failure path and the clearing path report to
        // the same callback.
        final ClearCacheResultCallback callback = new ClearCacheResultCallback(service);
        if (configuration == null) {
            Log.e(ClearCacheService.TAG, "No cache clear configuration");
            // Only this exit goes through the callback; the other early exits below end the run
            // with finishAndScheduleNext instead.
            callback.onFailure(2);
            return;
        }
        Log.i(ClearCacheService.TAG, "Cache clear configuration: " + configuration);
        if (!configuration.isFeatureSupported) {
            Log.i(ClearCacheService.TAG, "Cache clearing is turned off");
            MetricsReporterClearCache.logCounterMetric(1L, service, "ClearCacheFeatureDisabled");
            service.finishAndScheduleNext();
            return;
        }
        // Integer division rounds down to whole megabytes, e.g. 1,610,612,736 available bytes /
        // 1,048,576 = 1536 MB.
        final long freeMb = new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes() / (1024 * 1024);
        // A value equal to the threshold counts as enough space, so clearing runs only when free
        // space is strictly below it.
        if (freeMb >= configuration.freeSpaceThresholdInMB) {
            Log.i(ClearCacheService.TAG, "Free space " + freeMb + " MB is above the threshold, nothing to clear");
            service.finishAndScheduleNext();
            return;
        }
        final List<String> packages = getUnusedPackages(service, configuration);
        if (packages.isEmpty()) {
            Log.i(ClearCacheService.TAG, "No unused packages to clear");
            service.finishAndScheduleNext();
            return;
        }
        // The Application must implement ClearCacheHelper or the cast throws. This path does not
        // call finishAndScheduleNext; the callback receives the outcome of the clearing.
        Log.i(ClearCacheService.TAG, "Clearing cache of " + packages.size() + " packages");
        ((ClearCacheHelper) service.getApplication()).clearCache(packages, callback);
    }

    /**
     * Installed packages, other than this one and those on the deny list, with no use in the baseline period.
     */
    public static List<String> getUnusedPackages(final Context context, final ClearCacheConfiguration configuration) {
        final long now = System.currentTimeMillis();
        // Start of the baseline window, e.g. 30 days back is now minus 30 × 86,400,000 =
        // 2,592,000,000 ms.
        final long since = now - TimeUnit.DAYS.toMillis(configuration.unusedDaysBaseline);
        final UsageStatsManager usageStatsManager = context.getSystemService(UsageStatsManager.class);
        // Without a UsageStatsManager the map is empty, so every installed package not excluded
        // below counts as unused.
        final Map<String, UsageStats> usage = usageStatsManager == null ? Collections.<String, UsageStats>emptyMap()
                : usageStatsManager.queryAndAggregateUsageStats(since, now);
        final List<String> denyList = configuration.denyList == null ? Collections.<String>emptyList()
                : configuration.denyList;
        final List<String> packages = new ArrayList<>();
        for (ApplicationInfo info : context.getPackageManager().getInstalledApplications(0)) {
            final String packageName = info.packageName;
            // This app's own package and deny-listed packages are never returned, whatever their
            // usage.
            if (packageName.equals(context.getPackageName()) || denyList.contains(packageName)) {
                continue;
            }
            final UsageStats stats = usage.get(packageName);
            // A package with no stats entry in the window counts as unused, just like one last
            // used before the window start.
            if (stats == null || stats.getLastTimeUsed() < since) {
                packages.add(packageName);
            }
        }
        return packages;
    }
}
