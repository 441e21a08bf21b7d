/*
 * Measures installed apps' sizes synchronously through StorageStatsManager, on the default storage
 * volume and for the calling user. It collects one AppSizeInfo per package into a map that it
 * passes to the caller's callback. Packages whose stats cannot be queried are logged and left out
 * of the map instead of failing the whole batch. The callback runs on the calling thread before
 * either public method returns.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.pm.PackageManager;
import android.os.storage.StorageManager;
import android.util.Log;

import com.amazon.tv.settings.v2.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link ApplicationSizeComputer} implementation that uses a
 * {@link StorageStatsManager} to calculate the size of an application.
 */
class StorageStatsApplicationSizeComputer implements ApplicationSizeComputer {

    private static final String TAG = Utils.getSafeTag(
            StorageStatsApplicationSizeComputer.class.getSimpleName());

    private final StorageStatsManager mStorageStatsManager;

    StorageStatsApplicationSizeComputer(StorageStatsManager storageStatsManager) {
        mStorageStatsManager = storageStatsManager;
    }

    @Override
    public void measureApplicationSizeAfterCacheRemoval(final String packageName,
            final MeasureAppsSizeCallback callback) {

        // Measures one package with cache excluded from the reported sizes. If the query fails,
        // the callback still receives an empty map.
        final Map<String, AppSizeInfo> applicationsStats = new HashMap<>();
        measureAppSize(packageName, applicationsStats, true);
        callback.onFinishedMeasuringApps(applicationsStats);
    }

    @Override
    public void measureApplications(List<String> packageNames,
            final MeasureAppsSizeCallback callback) {

        final Map<String, AppSizeInfo> applicationsStats = new HashMap<>();
        // An empty list delivers an empty map at once, which is the same result the loop would
        // give.
        if (packageNames.isEmpty()) {
            callback.onFinishedMeasuringApps(applicationsStats);
            return;
        }

        for (String packageName : packageNames) {
            measureAppSize(packageName, applicationsStats, false);
        }

        callback.onFinishedMeasuringApps(applicationsStats);
    }

    /**
     * Queries the package's stats and records them. A failed query adds nothing to the map.
     * postCacheSize decides whether cache bytes are reported or zeroed.
     */
    private void measureAppSize(final String packageName,
            final Map<String, AppSizeInfo> applicationsStats, final boolean postCacheSize) {

        try {
                final StorageStats storageStats =
                mStorageStatsManager.queryStatsForPackage(StorageManager.UUID_DEFAULT,
                        packageName, android.os.Process.myUserHandle());
                updateApplicationStatsInfo(packageName, storageStats, applicationsStats,
                        postCacheSize);
        } catch (IOException ioException) {
            Log.e(TAG, "IO Exception while trying to query package Storage stats", ioException);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            Log.e(TAG, "NameNotFoundException while trying to query package Storage stats",
                    nameNotFoundException);
        }
    }

    private static void updateApplicationStatsInfo(final String packageName,
            final StorageStats storageStats, final Map<String, AppSizeInfo> applicationsStats,
            final boolean postCacheSize) {

        // Data size always excludes cache, and cache is zeroed after cache removal. Example: with
        // 500 data bytes, 200 cache bytes and 1000 app bytes, data is 300, cache is 200 (or 0
        // after removal), code is 1000 and total is 1300. The total never includes cache.
        long dataSize = (storageStats.getDataBytes() - storageStats.getCacheBytes());
        long cacheSize = 0;
        if (!postCacheSize) {
            cacheSize = storageStats.getCacheBytes();
        }
        long codeSize = storageStats.getAppBytes();

        AppSizeInfo.Builder appSizeInfoBuilder = new AppSizeInfo.Builder();
        appSizeInfoBuilder.mCacheSize = cacheSize;
        appSizeInfoBuilder.mCodeSize = codeSize;
        appSizeInfoBuilder.mDataSize = dataSize;
        appSizeInfoBuilder.mTotalSize = codeSize + dataSize;
        // A repeated package name overwrites the earlier entry, so duplicate names in the input
        // yield one map entry.
        applicationsStats.put(packageName, appSizeInfoBuilder.build());
    }
}
