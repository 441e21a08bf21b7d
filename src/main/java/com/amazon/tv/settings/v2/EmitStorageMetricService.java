/*
 * Runs as a scheduled job that measures the code, cache and data size of every installed package,
 * then reports per-app and device-wide storage metrics. onStartJob hands the work to one
 * background thread, which gives all package names to the size computer; everything after that
 * runs in the measurement callback. The callback classifies each app, emits one record per
 * package, builds a device summary, records it as a metric event and may raise a WTF log when
 * available space is under a remotely configured threshold. Only after the metric client is shut
 * down and the OTA controller closed does it call jobFinished, which is why onStartJob returns
 * true.
 */
package com.amazon.tv.settings.v2;

import amazon.os.AmazonUserManager;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;

import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.OTAUnavailableException;
import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.minerva.client.api.Predefined;
import com.amazon.tv.settings.v2.remoteconfig.Config;
import com.amazon.tv.settings.v2.storage.AppStorageInfo;
import com.amazon.tv.settings.v2.storage.DeviceStorageInfo;
import com.amazon.tv.settings.v2.storage.MinervaStorageMetricEmitter;
import com.amazon.tv.settings.v2.storage.StorageMetricHelper;
import com.amazon.tv.settings.v2.tv.applications.AppSizeInfo;
import com.amazon.tv.settings.v2.tv.applications.ApplicationSizeComputer;
import com.amazon.tv.settings.v2.tv.applications.ApplicationSizeComputerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class EmitStorageMetricService extends JobService {
    public static final String TAG =
            com.amazon.tv.settings.v2.util.Utils.getSafeTag(EmitStorageMetricService.class.getSimpleName());
    /**
     * One worker thread runs the measuring step. It is shut down right after the task is queued,
     * which lets the queued task finish but stops new ones.
     */
    public final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    @Override
    public final boolean onStartJob(final JobParameters params) {
        // Until the application reports it is initialized (the log calls this the locked state),
        // the job finishes with a reschedule request and returns false, so no work starts.
        if (!SettingsApplication.sInstance.isInitialized()) {
            Log.i(TAG, "Device is in locked state, rescheduling");
            jobFinished(params, true);
            return false;
        }

        Log.i(TAG, "Starting Job");
        try {
            // The whole measurement runs off the calling thread, and onStartJob returns before any
            // of it completes.
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // GET_UNINSTALLED_PACKAGES also lists packages that were removed but kept
                    // their data, so their names are measured too.
                    List<ApplicationInfo> apps = getPackageManager().getInstalledApplications(
                            PackageManager.GET_UNINSTALLED_PACKAGES);
                    ApplicationSizeComputer computer = ApplicationSizeComputerFactory
                            .getInstance(EmitStorageMetricService.this);
                    final ArrayList<String> appNames = new ArrayList<>();
                    for (ApplicationInfo info : apps) {
                        appNames.add(info.packageName);
                    }
                    // Only package names go to the computer. The callback receives a map from name
                    // to measured sizes, and all the code below runs inside that callback.
                    computer.measureApplications(appNames,
                            new ApplicationSizeComputer.MeasureAppsSizeCallback() {
                        @Override
                        public void onFinishedMeasuringApps(Map<String, AppSizeInfo> data) {
                            Log.i(TAG, "finished measuring");
                            Context context = EmitStorageMetricService.this;
                            StorageMetricHelper storageMetricHelper = new StorageMetricHelper(context);
                            OTAController otaController = storageMetricHelper.mOTAController;
                            PackageManager packageManager = storageMetricHelper.mPackageManager;
                            StatFs stat = storageMetricHelper.mStat;
                            ContentResolver contentResolver = context.getContentResolver();
                            String helperTag = StorageMetricHelper.TAG;

                            // low storage when available space is at or below the smaller of the
                            // percentage threshold and the max bytes threshold
                            long totalBytes = stat.getTotalBytes();
                            long availableBytes = stat.getAvailableBytes();
                            // Multiplying before dividing by 100 keeps integer precision. Example:
                            // with 8,000,000,000 total bytes and the default 10 percent, this
                            // gives 800,000,000. The min with the default 524,288,000 picks
                            // 524,288,000, so 500,000,000 available bytes counts as low. The log
                            // prints this percentage value, not the min.
                            long lowStorageThreshold = totalBytes * Settings.Global.getInt(contentResolver,
                                    "sys_storage_threshold_percentage", 10) / 100L;
                            boolean isLowStorageDevice = availableBytes <= Math.min(lowStorageThreshold,
                                    Settings.Global.getLong(contentResolver, "sys_storage_threshold_max_bytes",
                                            524288000L));
                            Log.i(helperTag, "isLowStorageDevice: " + isLowStorageDevice
                                    + ", availableSizeInBytes: " + availableBytes
                                    + ", lowStorageThresholdInBytes: " + lowStorageThreshold);

                            List<?> blockedApps;
                            try {
                                // A failed OTA lookup leaves the list null, and every app is then
                                // treated as not blocked instead of the job aborting.
                                blockedApps = otaController.getAllBlockedApps();
                            } catch (OTAUnavailableException e) {
                                Log.e(helperTag, "Exception in getting blocked apps", e);
                                blockedApps = null;
                            }
                            // Usage aggregated from time 0 up to now gives each package its latest
                            // last-used time. Packages with no entry get the -1 marker below.
                            Map<String, UsageStats> usageStatsMap = ((UsageStatsManager) context
                                    .getSystemService(Context.USAGE_STATS_SERVICE))
                                    .queryAndAggregateUsageStats(0L, System.currentTimeMillis());
                            new JSONArray();
                            new JSONArray();

                            // Counters for the device summary. Apps whose lookup fails below are
                            // not counted.
                            long thirdPartyAppCount = 0L;
                            long updatedSystemAppCount = 0L;
                            for (Map.Entry<String, AppSizeInfo> entry : data.entrySet()) {
                                String appName = entry.getKey();
                                AppSizeInfo sizeInfo = entry.getValue();
                                // Dividing by 1,048,576 turns bytes into fractional megabytes, for
                                // example 3,145,728 bytes gives 3.0.
                                double codeSize = sizeInfo.mCodeSize / 1.048576E06;
                                double cacheSize = sizeInfo.mCacheSize / 1.048576E06;
                                double dataSize = sizeInfo.mDataSize / 1.048576E06;
                                Log.i(helperTag, "appName: " + appName + " - codesize: " + codeSize
                                        + ", cachesize: " + cacheSize + ", dataSize: " + dataSize);
                                try {
                                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(appName, 0);
                                    // An app is third-party when FLAG_SYSTEM is clear. Sideloaded
                                    // also requires that its installer is not the one store
                                    // package named below, so a null installer counts as
                                    // sideloaded.
                                    boolean is3pApp = (packageManager.getApplicationInfo(appName, 0).flags
                                            & ApplicationInfo.FLAG_SYSTEM) == 0;
                                    String installerPackageName = packageManager.getInstallerPackageName(appName);
                                    boolean isSideloadedApp = (packageManager.getApplicationInfo(appName, 0).flags
                                            & ApplicationInfo.FLAG_SYSTEM) == 0
                                            && !"com.amazon.venezia".equals(installerPackageName);
                                    // Updated system apps keep FLAG_SYSTEM, so they count only
                                    // here and never as third-party or sideloaded.
                                    boolean isUpdatedSystemApp =
                                            (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
                                    boolean isBlockedApp = blockedApps != null && blockedApps.contains(appName);
                                    AppStorageInfo.AppStorageInfoBuilder builder =
                                            AppStorageInfo.builder().appName(appName);
                                    int versionCode;
                                    // A missing package at this step does not drop the app; its
                                    // version is simply reported as 0.
                                    try {
                                        versionCode = packageManager.getPackageInfo(appName,
                                                PackageManager.GET_UNINSTALLED_PACKAGES).versionCode;
                                    } catch (PackageManager.NameNotFoundException e) {
                                        Log.w(helperTag, "Application not found: " + appName, e);
                                        versionCode = 0;
                                    }
                                    builder = builder.appVersion(versionCode).codeSize(codeSize).dataSize(dataSize)
                                            .cacheSize(cacheSize).is3pApp(is3pApp).isSideloadedApp(isSideloadedApp)
                                            .isUpdatedSystemApp(isUpdatedSystemApp).isBlockedApp(isBlockedApp);
                                    UsageStats usageStats = usageStatsMap.get(appName);
                                    long unusedDays;
                                    // -1 marks apps with no usage record. Otherwise the age is
                                    // truncated to whole days, so a last use 3.5 days ago reports
                                    // 3.
                                    if (usageStats == null) {
                                        unusedDays = -1L;
                                    } else {
                                        unusedDays = TimeUnit.MILLISECONDS.toDays(
                                                System.currentTimeMillis() - usageStats.getLastTimeUsed());
                                    }
                                    AppStorageInfo appStorageInfo = builder.unusedDays(unusedDays).build();
                                    if (is3pApp) {
                                        thirdPartyAppCount++;
                                    }
                                    if (isUpdatedSystemApp) {
                                        updatedSystemAppCount++;
                                    }
                                    // Each app record is sent together with the device-wide
                                    // low-storage flag, and is then passed to the helper's WTF
                                    // check.
                                    storageMetricHelper.mMinervaStorageMetricEmitter
                                            .emitAppStorageInfo(appStorageInfo, isLowStorageDevice);
                                    storageMetricHelper.emitAppStorageWTF(appStorageInfo);
                                } catch (PackageManager.NameNotFoundException e) {
                                    Log.w(helperTag, "Application not found: " + appName, e);
                                }
                            }

                            MinervaStorageMetricEmitter metricEmitter =
                                    storageMetricHelper.mMinervaStorageMetricEmitter;
                            DeviceStorageInfo.DeviceStorageInfoBuilder deviceBuilder = DeviceStorageInfo.builder();
                            // Integer division truncates to whole megabytes before widening to
                            // double, so 1,572,863 free bytes reports 1.0. Free bytes, unlike
                            // available bytes, can include space reserved from apps.
                            double freeSpace = stat.getFreeBytes() / 1048576L;
                            Log.i(helperTag, "free space on device (MB) : " + freeSpace);
                            DeviceStorageInfo deviceStorageInfo = deviceBuilder.freeSpace(freeSpace)
                                    .availableSize(stat.getAvailableBytes() / 1048576L)
                                    .numberOf3pApps(thirdPartyAppCount)
                                    .numberOfUpdatedSystemApps(updatedSystemAppCount)
                                    .isDeviceLowStorage(isLowStorageDevice)
                                    .isChildProfileExisting(
                                            com.amazon.tv.settings.v2.util.Utils.isAmazonUserManagerSupported(context)
                                            && ((AmazonUserManager) context.getSystemService(Context.USER_SERVICE))
                                                    .doChildrenExist(true))
                                    .build();

                            // The event carries the predefined device and customer fields plus
                            // four summary values. Free space and the low-storage flag are built
                            // into the summary but are not added to this event.
                            MetricEvent event = new MetricEvent("h2e23980", "m6ap/2/02330400");
                            event.addPredefined(Predefined.DEVICE_TYPE);
                            event.addPredefined(Predefined.MARKETPLACE_ID);
                            event.addPredefined(Predefined.SOFTWARE_VERSION);
                            event.addPredefined(Predefined.COUNTRY_OF_RESIDENCE);
                            event.addPredefined(Predefined.DEVICE_LANGUAGE);
                            event.addPredefined(Predefined.CUSTOMER_ID);
                            event.addPredefined(Predefined.DEVICE_ID);
                            event.addDouble("availableSizeInfo", deviceStorageInfo.getAvailableSize());
                            event.addLong("count3pApps", deviceStorageInfo.getNumberOf3pApps());
                            event.addLong("updatedSystemAppCount", deviceStorageInfo.getNumberOfUpdatedSystemApps());
                            // The boolean is sent as a long, 1 or 0.
                            event.addLong("doesChildProfileExist",
                                    deviceStorageInfo.isChildProfileExisting() ? 1L : 0L);
                            Log.i(MinervaStorageMetricEmitter.TAG, "Recording Storage Device Level Minerva Metrics");
                            metricEmitter.mMinervaClient.record(event);

                            double availableSize = deviceStorageInfo.getAvailableSize();
                            Log.i(helperTag, "dataPartitionFreeSpace (MB) : " + availableSize);
                            Config remoteConfig = storageMetricHelper.mRemoteConfig;
                            // The WTF log needs the remote config, its free-storage section and
                            // its emit flag. It fires only when available megabytes are strictly
                            // below the threshold.
                            if (remoteConfig != null && remoteConfig.getFreeStorageWTF() != null) {
                                Config.FreeStorageWTF freeStorageWTF = remoteConfig.getFreeStorageWTF();
                                if (freeStorageWTF.isShouldEmitWTFLogs()
                                        && availableSize < freeStorageWTF.getThresholdInMB()) {
                                    Log.wtf(helperTag, "available storage is less than threshold");
                                }
                            } else {
                                Log.i(helperTag, "remote config information not available");
                            }

                            // Resources held by the helper are released before jobFinished tells
                            // the scheduler the work is done, with no reschedule.
                            metricEmitter.mMinervaClient.shutdown();
                            if (!otaController.isClosed()) {
                                otaController.close();
                            }
                            jobFinished(params, false);
                        }
                    });
                }
            });
            mExecutor.shutdown();
        } catch (RejectedExecutionException e) {
            Log.e(TAG, "RejectedExecutionException occurred.", e);
        }

        // true tells the scheduler that work continues in the background until jobFinished is
        // called.
        return true;
    }

    @Override
    public final boolean onStopJob(JobParameters params) {
        Log.i(TAG, "onStopJob called");
        return true;
    }
}
