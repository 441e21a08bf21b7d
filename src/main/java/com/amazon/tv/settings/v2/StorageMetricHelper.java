/*
 * Gathers storage and app-inventory figures for the device and reports them as counter metrics
 * under the "AppStorageInfo" group, with the calling package as the source. The constructor builds
 * every collaborator once: a StatFs over the data directory, an OTA controller, the remote
 * configuration, Ceviche and the package manager. captureMetric turns a size in MB into a range
 * label through getMetricBlock before logging it. The emit methods each read live state when
 * called: blocked apps from the OTA controller, and package flags from the package manager.
 */
package com.amazon.tv.settings.v2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.amazon.ceviche.Ceviche;
import com.amazon.ceviche.EventProps;
import com.amazon.client.metrics.DataPoint;
import com.amazon.client.metrics.DataPointType;
import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.OTAUnavailableException;
import com.amazon.tv.settings.v2.remoteconfig.Config;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.metrics.MetricsReporter;
import com.amazon.tv.util.UserLocationManager;

import java.io.File;
import java.util.List;

public class StorageMetricHelper {

    static final String TAG = Utils.getSafeTag(StorageMetricHelper.class.getSimpleName());
    final Context mContext;
    final PackageManager mPackageManager;
    /**
     * Built once over Environment.getDataDirectory() in the constructor.
     */
    final StatFs mStat;
    final Config mRemoteConfig;
    final GlobalSettingsHelper mGlobalSettingsHelper;
    Ceviche mCeviche;
    private final EventProps mCevicheEventProps;
    private final OTAController mOTAController;

    StorageMetricHelper(final Context context) {
        mContext = context;
        final File path = Environment.getDataDirectory();
        mStat = new StatFs(path.getPath());
        mGlobalSettingsHelper = new GlobalSettingsHelper(context);
        mOTAController = new OTAController(context);
        mRemoteConfig = SettingsApplication
                .getInstance().getRemoteConfigFetcher().getConfiguration();
        mCeviche = Ceviche.with(context);
        mCevicheEventProps = new EventProps();
        mPackageManager = context.getPackageManager();
    }

    /**
     * Logs a wtf entry only when the size is strictly above the limit, so a size equal to value
     * stays silent.
     */
    static void emitAppStorageWTF(String appName, long sizeInMB, int value, String appStorageMetric) {
        if (sizeInMB > value) {
            Log.wtf(TAG, appStorageMetric + " of " + appName + " greater than " + value);
        }
    }

    public final void emitBlockedAppsInfo() {
        List<String> blockedAppsList;
        try {
            // If the OTA controller is unavailable, the method logs the error and returns without
            // emitting anything.
            blockedAppsList = mOTAController.getAllBlockedApps();
        } catch (OTAUnavailableException exception) {
            Log.e(TAG, "Exception in getting blocked apps", exception);
            return;
        }
        // A null marketplace is reported as "undefined", so every counter still carries a PFM data
        // point.
        String marketPlace = UserLocationManager.getPreferredMarketplace();
        if (marketPlace == null) {
            marketPlace = "undefined";
        }
        final DataPoint marketPlaceDataPoint = new DataPoint("PFM", marketPlace,1, DataPointType.DV);
        for (String app : blockedAppsList) {
            // One counter is emitted per blocked app, named "blockedApp_" plus the app string;
            // String.valueOf turns a null entry into "blockedApp_null".
            final String blockedApp = "blockedApp_".concat(String.valueOf(app));
            MetricsReporter.logCounterMetric(mContext, mContext.getPackageName(),
                    "AppStorageInfo", blockedApp, marketPlaceDataPoint, 1);
        }
    }

    static boolean isLowInternalMemoryDevice(final StatFs statFs) {
        final long statFsTotalSize = statFs.getTotalBytes();
        final long statFsAvailableSize = statFs.getAvailableBytes();
        // Integer arithmetic truncates the percentage, e.g. 3 GB free of 32 GB gives 300/32 = 9,
        // which counts as low since the limit is 10 or below.
        final long availableSizePercentage = statFsAvailableSize * 100 / statFsTotalSize;
        final boolean isLowMemoryDevice = (availableSizePercentage <= 10);
        Log.i( TAG, "isLowMemoryDevice: " + isLowMemoryDevice
                + ", availableSizePercentage: " + availableSizePercentage);
        return isLowMemoryDevice;
    }

    /**
     * The counter's value is the size itself cast to int, and the range label from getMetricBlock
     * goes in the dataStorage data point.
     */
    final void captureMetric(final String appStorageMetric, final long size) {
        final String dataStorage = getMetricBlock(size);
        DataPoint dataPoint = new DataPoint("dataStorage", dataStorage,1, DataPointType.DV);
        MetricsReporter.logCounterMetric(mContext, mContext.getPackageName(),
                "AppStorageInfo", appStorageMetric, dataPoint, (int)size);
    }

    /**
     * Buckets a size in MB into a range label, e.g. 7 gives lessThan10MB, 57 gives 50TO60MB, 345
     * gives 300TO400MB, and anything from 1000 up gives greaterThan1GB.
     */
    private static String getMetricBlock(final long size) {
        if (size < 10) {
            return "lessThan10MB";
        } else if (size < 100) {
            final long lowerBlock = (size / 10) * 10;
            return lowerBlock + "TO" + (lowerBlock + 10) + "MB";
        } else if (size < 1000) {
            final long lowerBlock = (size / 100) * 100;
            return lowerBlock + "TO" + (lowerBlock + 100) + "MB";
        } else {
            return "greaterThan1GB";
        }
    }

    public final void emit3PAppsAndAppOTAUpdatesCount() {
        ApplicationInfo aInfo;
        int numberOf3PApps = 0, numberOfAppOTAUpdates = 0;
        for (PackageInfo pkgInfo : mPackageManager.getInstalledPackages(0)) {
            try {
                // A package whose application info cannot be found is logged and skipped, so both
                // totals are still emitted for the rest.
                aInfo = mPackageManager.getApplicationInfo(pkgInfo.packageName, 0);
                // An app with the 0x80 bit set is counted both as not third-party here and as an
                // updated app on the next line, since the system mask includes that bit.
                if (!isAppSystemApp(aInfo)) numberOf3PApps++;
                if (isUpdatedSystemApp(aInfo)) numberOfAppOTAUpdates++;
            } catch (final PackageManager.NameNotFoundException exception) {
                Log.d(TAG, "Exception in emitting number of 3P apps and System Apps", exception);
                //certain app might not be able to get package info; log and continue
            }
        }
        //capturing metric for number of 3P apps
        MetricsReporter.logCounterMetric(mContext, mContext.getPackageName(),
                "AppStorageInfo", "numberOf3PApps", null, numberOf3PApps);
        //capturing metric for number of updated built in app
        MetricsReporter.logCounterMetric(mContext, mContext.getPackageName(),
                "AppStorageInfo", "numberOfAppOTAUpdates", null, numberOfAppOTAUpdates);
    }

    static boolean isAppSystemApp(final ApplicationInfo applicationInfo) {
        // Any app with either the 0x01 or the 0x80 bit set counts as a system app.
        int appSystemFlag = 0x81;
        return (applicationInfo.flags & appSystemFlag) != 0;
    }

    static boolean isUpdatedSystemApp(final ApplicationInfo applicationInfo) {
        return (applicationInfo.flags & 0x80) != 0;
    }

    final int getVersionCode(final String pkgName) {
        int versionCode = 0;
        try {
            versionCode = mPackageManager.getPackageInfo(
                    pkgName, 8192).versionCode;
        } catch (final PackageManager.NameNotFoundException exception) {
            // A missing package yields version code 0 rather than an exception.
            Log.w(TAG, "Application not found: " + pkgName, exception);
        }
        return versionCode;
    }
}
