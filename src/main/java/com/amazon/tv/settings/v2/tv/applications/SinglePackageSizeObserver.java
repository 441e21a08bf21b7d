/*
 * Observer for measuring a single package after its cache has been cleared. It converts the
 * returned PackageStats through putAppSizeInfo with the cache forced to zero, then hands the map to
 * the callback. There is no counter as in the multi-package path, because one answer ends the
 * request.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.content.pm.PackageStats;
import android.util.Log;

import com.amazon.tv.sysappsinternal.AppSettings;

import java.util.HashMap;
import java.util.Map;

public final class SinglePackageSizeObserver implements AppSettings.PackageSizeObserver {
    public final PackageStatsApplicationSizeComputer packageStatsApplicationSizeComputer;
    public final String packageName;
    public final Map appSizeInfoMap;
    public final ApplicationSizeComputer.MeasureAppsSizeCallback measureAppsSizeCallback;

    public SinglePackageSizeObserver(PackageStatsApplicationSizeComputer computer, final String packageName, final HashMap appSizeInfoMap, final ApplicationSizeComputer.MeasureAppsSizeCallback measureAppsSizeCallback) {
        this.packageStatsApplicationSizeComputer = computer;
        this.packageName = packageName;
        this.appSizeInfoMap = appSizeInfoMap;
        this.measureAppsSizeCallback = measureAppsSizeCallback;
    }

    public final void onGetSizeCompleted(PackageStats packageStats, boolean succeeded) {
        if (!succeeded) {
            Log.w(PackageStatsApplicationSizeComputer.TAG, "Measurement did not succeed for " + this.packageName);
        }
        // Null stats leave the map empty, yet the callback below still runs, so the receiver must
        // cope with the entry being absent.
        if (packageStats == null) {
            Log.w(PackageStatsApplicationSizeComputer.TAG, "Package stats null for " + this.packageName);
        } else {
            PackageStatsApplicationSizeComputer.putAppSizeInfo(this.packageStatsApplicationSizeComputer, this.packageName, packageStats, this.appSizeInfoMap, true);
        }
        this.measureAppsSizeCallback.onFinishedMeasuringApps(this.appSizeInfoMap);
    }
}
