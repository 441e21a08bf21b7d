/*
 * Turns PackageStats from AppSettings.getPackageSize into AppSizeInfo entries keyed by package
 * name. Two flags fixed at construction decide which external sizes count toward code, data, cache
 * and total. measureApplications asks about many packages and reports the whole map once every
 * request has answered. measureApplicationSizeAfterCacheRemoval asks about one package and reports
 * it with the cache counted as zero. Both paths end in putAppSizeInfo, which does the arithmetic and
 * writes into the map shared by one call's callbacks.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.content.pm.PackageStats;
import android.util.Log;

import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.AppSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class PackageStatsApplicationSizeComputer implements ApplicationSizeComputer {
    public static final String TAG = Utils.getSafeTag("PackageStatsApplicationSizeComputer");
    public final AppSettings mAppSettings;
    public final boolean mIsExternalStorageEmulated;
    public final boolean mIsSecondaryAsPrimaryExternal;

    /**
     * External share of the total. It is code plus OBB when neither flag is set, and code only
     * when either flag is set. When storage is not emulated but secondary is used as primary, data
     * and media are added too: with external data 3, media 1 and code 4 that gives 8.
     */
    public final long getExternalTotalSize(PackageStats packageStats) {
        long size = 0;
        if (!this.mIsExternalStorageEmulated && this.mIsSecondaryAsPrimaryExternal) {
            size = packageStats.externalDataSize + packageStats.externalMediaSize;
        }
        return size + ((this.mIsSecondaryAsPrimaryExternal || this.mIsExternalStorageEmulated) ? packageStats.externalCodeSize : packageStats.externalCodeSize + packageStats.externalObbSize);
    }

    public PackageStatsApplicationSizeComputer(AppSettings appSettings, boolean isSecondaryAsPrimaryExternal, boolean isExternalStorageEmulated) {
        this.mAppSettings = appSettings;
        this.mIsSecondaryAsPrimaryExternal = isSecondaryAsPrimaryExternal;
        this.mIsExternalStorageEmulated = isExternalStorageEmulated;
    }

    /** Puts the size info of a package into the map; after cache removal the cache counts as zero. */
    public static void putAppSizeInfo(PackageStatsApplicationSizeComputer computer, String packageName, PackageStats packageStats, Map appSizeInfoMap, boolean afterCacheRemoval) {
        AppSizeInfo.Builder builder = new AppSizeInfo.Builder();
        boolean isSecondaryAsPrimaryExternal = computer.mIsSecondaryAsPrimaryExternal;
        boolean isExternalStorageEmulated = computer.mIsExternalStorageEmulated;
        // Cache stays zero after cache removal. Otherwise it is the internal cache, plus the
        // external cache when storage is emulated and secondary is not primary.
        long cacheSize = 0L;
        if (!afterCacheRemoval) {
            cacheSize = packageStats.cacheSize;
            if (isExternalStorageEmulated && !isSecondaryAsPrimaryExternal) {
                cacheSize += packageStats.externalCacheSize;
            }
        }
        builder.mCacheSize = cacheSize;
        // With emulated external storage, OBB is always folded into code. External code is folded
        // in too, unless secondary is primary.
        long codeSize = packageStats.codeSize;
        if (isExternalStorageEmulated) {
            if (!isSecondaryAsPrimaryExternal) {
                codeSize += packageStats.externalCodeSize;
            }
            codeSize += packageStats.externalObbSize;
        }
        builder.mCodeSize = codeSize;
        long dataSize = packageStats.dataSize;
        if (isExternalStorageEmulated) {
            dataSize += packageStats.externalDataSize + packageStats.externalMediaSize;
        }
        builder.mDataSize = dataSize;
        // When storage is emulated and secondary is not primary, external code sits in codeSize
        // and again in getExternalTotalSize, so it is taken off once. Example: code 10, external
        // code 4, OBB 2, data 20, external data 3, media 1 give code 16, data 24, external 4 and a
        // total of 16 + 24 + 4 - 4 = 40.
        long totalSize = codeSize + dataSize + computer.getExternalTotalSize(packageStats);
        if (isExternalStorageEmulated && !isSecondaryAsPrimaryExternal) {
            totalSize -= packageStats.externalCodeSize;
        }
        builder.mTotalSize = totalSize;
        long externalTotalSize = builder.mExternalTotalSize = computer.getExternalTotalSize(packageStats);
        appSizeInfoMap.put(packageName, new AppSizeInfo(builder.mCodeSize, builder.mDataSize, externalTotalSize, builder.mTotalSize, builder.mCacheSize));
    }

    @Override // com.amazon.tv.settings.v2.tv.applications.ApplicationSizeComputer
    public final void measureApplications(List<String> packageNames, final ApplicationSizeComputer.MeasureAppsSizeCallback measureAppsSizeCallback) {
        final Map<String, AppSizeInfo> appSizeInfoMap = new HashMap<>();
        // With no packages, no observer would ever fire, so the callback runs at once with the
        // empty map.
        if (packageNames.isEmpty()) {
            measureAppsSizeCallback.onFinishedMeasuringApps(appSizeInfoMap);
            return;
        }
        // Counts the answers still outstanding. The observer that brings the count to zero
        // delivers the map, so the callback waits for the last answer in whatever order the
        // answers arrive.
        final AtomicInteger appCount = new AtomicInteger(packageNames.size());
        for (String appName : packageNames) {
            this.mAppSettings.getPackageSize(appName, new AppSettings.PackageSizeObserver() {
                @Override // com.amazon.tv.sysappsinternal.AppSettings.PackageSizeObserver
                public final void onGetSizeCompleted(PackageStats packageStats, boolean succeeded) {
                    // An unsuccessful measurement is only logged; if stats still came back, they
                    // are recorded like any others.
                    if (!succeeded) {
                        Log.w(PackageStatsApplicationSizeComputer.TAG, "Measurement did not succeed for " + appName);
                    }
                    // Null stats leave the package out of the map, but it still counts down, so
                    // one bad package does not hold back the callback.
                    if (packageStats == null) {
                        Log.w(PackageStatsApplicationSizeComputer.TAG, "Package stats null for " + appName);
                    } else {
                        PackageStatsApplicationSizeComputer.putAppSizeInfo(PackageStatsApplicationSizeComputer.this, appName, packageStats, appSizeInfoMap, false);
                    }
                    if (appCount.decrementAndGet() == 0) {
                        measureAppsSizeCallback.onFinishedMeasuringApps(appSizeInfoMap);
                    }
                }
            });
        }
    }

    @Override // com.amazon.tv.settings.v2.tv.applications.ApplicationSizeComputer
    public final void measureApplicationSizeAfterCacheRemoval(String packageName, final ApplicationSizeComputer.MeasureAppsSizeCallback measureAppsSizeCallback) {
        final HashMap<String, AppSizeInfo> appSizeInfoMap = new HashMap<>();
        // The observer records this single package with afterCacheRemoval set, and it always calls
        // back.
        this.mAppSettings.getPackageSize(packageName, new SinglePackageSizeObserver(this, packageName, appSizeInfoMap, measureAppsSizeCallback));
    }
}
