/*
 * Turns per-app and per-device storage figures into counter metrics sent through the settingslib
 * MetricsReporter, always with the package name as app name and "AppStorageInfo" as source. For
 * each app, the code, cache and data sizes each become a counter named after the app and tagged
 * with a size bucket from getMetricBlock. A blocked app also gets a counter tagged with the
 * preferred marketplace. The device-level call sends one low-storage counter, tagged with the
 * auto-download setting, plus four untagged counters whose counts are the device figures. Every
 * call returns once the work is queued.
 */
package com.amazon.tv.settings.v2.storage;

import android.content.Context;
import android.util.Log;

import com.amazon.client.metrics.DataPoint;
import com.amazon.client.metrics.DataPointType;
import com.amazon.tv.settings.v2.GlobalSettingsHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.metrics.MetricsReporter;
import com.amazon.tv.util.UserLocationManager;

final class DCMStorageMetricEmitter implements IStorageMetricEmitter {

    private final Context mContext;
    private final GlobalSettingsHelper mGlobalSettingsHelper;
    private static final String TAG = Utils.getSafeTag(StorageMetricHelper.class.getSimpleName());

    DCMStorageMetricEmitter(Context context) {
        mContext = context;
        mGlobalSettingsHelper = new GlobalSettingsHelper(context);
    }

    @Override
    public void emitAppStorageInfo(AppStorageInfo appStorageInfo, boolean isLowStorageDevice) {
        // On low-storage devices the "lowMem_" prefix gives all three size counters separate
        // metric names, such as "lowMem_codesize_" followed by the app name.
        String storagePrefix = "";
        if (isLowStorageDevice) {
            storagePrefix = "lowMem_";
        }

        Log.i(TAG, "Recording Storage App Level DCM Metrics");
        // Capturing AppCodeSize Information
        captureMetric(storagePrefix + "codesize_" + appStorageInfo.appName,
                (long) appStorageInfo.codeSize);
        // Capturing AppCacheSize Information
        captureMetric(storagePrefix + "cacheSize_" + appStorageInfo.appName,
                (long) appStorageInfo.cacheSize);
        // Capturing AppDataSize Information
        captureMetric(storagePrefix + "dataSize_" + appStorageInfo.appName,
                (long) appStorageInfo.dataSize);
        // A null marketplace becomes "undefined", so the data point always carries a value.
        String preferredLocale = UserLocationManager.getPreferredMarketplace();
        if (preferredLocale == null) {
            preferredLocale = "undefined";
        }

        // The blocked-app counter counts 1 and is tagged with the marketplace rather than a size
        // bucket. It never takes the low-storage prefix.
        DataPoint locale = new DataPoint("PFM", preferredLocale, 1, DataPointType.DV);
        // Capturing information for the blocked Apps
        if (appStorageInfo.isBlockedApp) {
            String subNamespace = "AppStorageInfo";
            String metricName = "blockedApp_" + appStorageInfo.appName;
            MetricsReporter.logCounterMetric(mContext,
                    mContext.getPackageName(),
                    subNamespace,
                    metricName,
                    locale,
                    1);

        }
    }

    @Override
    public void emitDeviceStorageInfo(DeviceStorageInfo deviceStorageInfo) {
        String subNamespace = "AppStorageInfo";
        // The setting is read on every call, with 0 passed in as the default. It is attached only
        // to the low-storage counter.
        int appAutoDownloadVal = mGlobalSettingsHelper.getInt(
                "app_auto_download", 0);
        DataPoint appAutoDownload =
                new DataPoint("app_auto_download", Integer.toString(appAutoDownloadVal), 1,
                        DataPointType.DV);

        Log.i(TAG, "Recording Storage Device Level DCM Metrics");
        if (deviceStorageInfo.isDeviceLowStorage) {
            MetricsReporter.logCounterMetric(mContext,
                    mContext.getPackageName(),
                    subNamespace,
                    "lowMemoryDevice",
                    appAutoDownload,
                    1);
        }
        // These four counters carry no extra data point. Each figure is narrowed to int and sent
        // as the counter's count.
        MetricsReporter.logCounterMetric(mContext,
                mContext.getPackageName(),
                subNamespace,
                "numberOf3PApps",
                null,
                (int) deviceStorageInfo.numberOf3pApps);
        MetricsReporter.logCounterMetric(mContext,
                mContext.getPackageName(),
                subNamespace,
                "numberOfAppOTAUpdates",
                null,
                (int) deviceStorageInfo.numberOfUpdatedSystemApps);
        MetricsReporter.logCounterMetric(mContext,
                mContext.getPackageName(),
                subNamespace,
                "dataPartitionFreeSpace",
                null,
                (int) deviceStorageInfo.availableSize);
        MetricsReporter.logCounterMetric(mContext,
                mContext.getPackageName(),
                subNamespace,
                "freeSpaceOnDevice",
                null,
                (int) deviceStorageInfo.freeSpace);
    }

    @Override
    public void shutdown() {

    }

    /**
     * Sends the size itself as the count, narrowed to int, with a "dataStorage" data point holding
     * its bucket label.
     */
    private void captureMetric(String metricName, long newMetricValue) {
        String metricBlock = getMetricBlock(newMetricValue);
        String subNamespace = "AppStorageInfo";

        DataPoint dataStorage = new DataPoint("dataStorage", metricBlock, 1, DataPointType.DV);
        MetricsReporter.logCounterMetric(mContext,
                mContext.getPackageName(),
                subNamespace,
                metricName,
                dataStorage,
                (int) newMetricValue);
    }

    /**
     * Buckets a size by the megabyte figures in its labels. Values under 10, and values from 1000
     * up, each get one fixed label. Values in between get a range with an inclusive start and
     * exclusive end: 10 wide below 100 and 100 wide below 1000, with the start found by integer
     * division. For example, 47 gives 40TO50MB, 350 gives 300TO400MB, 999 gives 900TO1000MB and
     * 1000 gives greaterThan1GB; any negative value gives lessThan10MB.
     */
    private static String getMetricBlock(long input) {
        String metricBlock = "";
        if (input < 10) {
            metricBlock = "lessThan10MB";
        } else if (input < 100) {
            long startRange = (input / 10) * 10;
            long endRange = startRange + 10;
            metricBlock = startRange + "TO" + endRange + "MB";
        } else if (input < 1000) {
            long startRange = (input / 100) * 100;
            long endRange = startRange + 100;
            metricBlock = startRange + "TO" + endRange + "MB";
        } else {
            metricBlock = "greaterThan1GB";
        }
        return metricBlock;
    }

}
