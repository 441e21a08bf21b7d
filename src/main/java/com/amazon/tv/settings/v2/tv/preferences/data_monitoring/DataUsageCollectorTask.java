/*
 * Builds, on a background thread, one usage row per launchable app with its byte counts for the
 * current and previous month, and hands the list to a callback on the main thread. It opens the
 * stats session through the core service, merges the standard and leanback launcher queries into
 * one list of apps, and asks the core service for each app's monthly usage. It then adds an
 * "other" row holding the device total minus the listed apps' sum, and sorts the list before
 * returning it. If the session cannot be opened, the result is a single error row instead.
 */
package com.amazon.tv.settings.v2.tv.preferences.data_monitoring;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.amazon.tv.sysappsinternal.NetworkStatsCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects the overall and per-app data monitoring usage data and returns the list of items
 */
public final class DataUsageCollectorTask extends AsyncTask<Void, Void, List<DataUsageItem>> {

    public static final String TAG = Utils.getSafeTag("DataUsageCollectorTask");
    /**
     * Together with MAIN_INTENT_LEANBACK, this query decides which apps get their own row.
     */
    public static final Intent MAIN_INTENT
            = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    public static final Intent MAIN_INTENT_LEANBACK
            = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER);

    public final DataUsageListCallback mDataUsageListCallback;
    public final Context mAppContext;
    public final NetworkStatsCollector mNetworkStatsCollector;
    public final ISettingsCoreService mCoreService;
    public final PackageManager mPackageManager;

    /**
     * The core service is called in doInBackground without a null check, so it must be non-null.
     * Strings, drawables and the package manager come from the application context.
     */
    public DataUsageCollectorTask(final Context context, final ISettingsCoreService coreService,
                                  final DataUsageListCallback dataUsageListCallback) {
        super();
        mAppContext = context.getApplicationContext();
        mNetworkStatsCollector = FireTvSysappsLibFactory.getInstance("defaultImpl")
                                    .createNetworkStatsHandler(context);
        mCoreService = coreService;
        mPackageManager = mAppContext.getPackageManager();
        mDataUsageListCallback = dataUsageListCallback;
    }

    @Override
    public final List<DataUsageItem> doInBackground(final Void... params) {
        final long startTimeMs = System.currentTimeMillis();
        final List<DataUsageItem> dataUsageItems = new ArrayList<>();
        boolean networkStatsInitialized;
        try {
            // The stats session is opened before any per-app query. If this throws, none of the
            // usage calls below are made.
            mCoreService.initNetworkStats();
            networkStatsInitialized = true;
        } catch (final RemoteException re) {
            Log.e(TAG, "RemoteException while trying to open a NetworkStatsSession: ", re);
            networkStatsInitialized = false;
        }

        // if we failed to initialize network stats there is no data usage data to show
        if (!networkStatsInitialized) {
            final String errorDataUsageTitle = mAppContext.getString(R.string.error_app_title);
            final Drawable errorDrawable
                    = mAppContext.getDrawable(R.drawable.generic_app_icon_list);
            // This error row has zero usage for both months and is the only item, so the callback
            // still gets a non-empty list and no sorting happens.
            dataUsageItems.add(new DataUsageItem(errorDataUsageTitle, errorDrawable, 0L, 0L));
        } else {
            // Holds the package names that already have a row. An app found by both queries, or
            // with several launcher activities, is listed once, under its first match.
            final Set<String> processedLaunchActivities = new HashSet<>();

            final List<ResolveInfo> launchActivities
                    = mPackageManager.queryIntentActivities(MAIN_INTENT, PackageManager.GET_META_DATA);
            // Leanback results are appended after the standard ones, so for a package found by
            // both queries the standard entry is the one that gets processed.
            launchActivities.addAll(
                    mPackageManager.queryIntentActivities(MAIN_INTENT_LEANBACK, PackageManager.GET_META_DATA));
            mAppContext.getApplicationContext();
            final List<String> disabledAppsForCurrentPfmAndCountry = Utils
                    .getDisabledAppsForCurrentPfmAndCountry();

            long totalDataByTrackedAppsInCurrentMonth = 0;
            long totalDataByTrackedAppsInPreviousMonth = 0;

            for (final ResolveInfo launchActivity : launchActivities) {
                final ActivityInfo activityInfo = launchActivity.activityInfo;
                final ApplicationInfo applicationInfo = activityInfo.applicationInfo;
                final String packageName = applicationInfo.packageName;

                // skip packages already listed and apps disabled for this PFM/country
                if (processedLaunchActivities.contains(packageName)
                        || disabledAppsForCurrentPfmAndCountry.contains(packageName)) {
                    continue;
                }
                processedLaunchActivities.add(packageName);
                final String dataUsageTitle;
                final Drawable icon;

                // use a custom title and icon for the launcher
                if ("com.amazon.tv.launcher".equals(packageName)) {
                    dataUsageTitle = mAppContext.getString(R.string.launcher_app_title);
                    icon = mAppContext.getDrawable(R.drawable.ic_launcher);
                } else {
                    // For an unavailable app only the icon falls back to the generic one. The
                    // label is still loaded from the package manager.
                    dataUsageTitle = applicationInfo.loadLabel(mPackageManager).toString();

                    // if app is not available show generic app icon
                    if (!com.amazon.tv.settings.v2.Utils.isAppAvailable(applicationInfo)) {
                        icon = mAppContext.getDrawable(R.drawable.generic_app_icon_list);
                    } else {
                        icon = applicationInfo.loadIcon(mPackageManager);
                    }
                }

                // get and add data usage stats
                long currentMonthDataUsage = 0;
                long previousMonthDataUsage = 0;
                // A failed query leaves that month at 0, and the row is still added. For example,
                // an app that really used 300 bytes but whose query fails lowers the tracked sum
                // by 300 and raises the "other" row by 300 when the device total succeeds.
                try {
                    currentMonthDataUsage
                            = mCoreService.getAppUsageBytesForCurrentMonth(applicationInfo);
                } catch (final RemoteException re) {
                    Log.e(TAG, "RemoteException while getting app data usage history: ", re);
                }
                try {
                    previousMonthDataUsage
                            = mCoreService.getAppUsageBytesForPreviousMonth(applicationInfo);
                } catch (final RemoteException re) {
                    Log.e(TAG, "RemoteException while getting app data usage history: ", re);
                }
                dataUsageItems.add(new DataUsageItem(dataUsageTitle, icon,
                        currentMonthDataUsage, previousMonthDataUsage));
                totalDataByTrackedAppsInCurrentMonth += currentMonthDataUsage;
                totalDataByTrackedAppsInPreviousMonth += previousMonthDataUsage;
            }

            // A device total that cannot be fetched is taken as the listed apps' sum, so the
            // "other" item shows 0 for that month.
            long totalDeviceDataUsageInCurrentMonth;
            long totalDeviceDataUsageInPreviousMonth;
            try {
                totalDeviceDataUsageInCurrentMonth
                        = mCoreService.getTotalUsageBytesInBytesForCurrentMonth();
            } catch (final RemoteException re) {
                Log.e(TAG, "RemoteException while getting app data usage history: ", re);
                totalDeviceDataUsageInCurrentMonth = totalDataByTrackedAppsInCurrentMonth;
            }
            try {
                totalDeviceDataUsageInPreviousMonth
                        = mCoreService.getTotalUsageBytesInBytesForPreviousMonth();
            } catch (final RemoteException re) {
                Log.e(TAG, "RemoteException while getting app data usage history: ", re);
                totalDeviceDataUsageInPreviousMonth = totalDataByTrackedAppsInPreviousMonth;
            }

            // Example: a device total of 1000 bytes and listed apps summing to 600 give an "other"
            // value of 400 for that month. This row is sorted together with the app rows.
            dataUsageItems.add(new DataUsageItem(mAppContext.getString(R.string.other_app_title),
                    mAppContext.getDrawable(R.drawable.ic_launcher),
                    totalDeviceDataUsageInCurrentMonth - totalDataByTrackedAppsInCurrentMonth,
                    totalDeviceDataUsageInPreviousMonth - totalDataByTrackedAppsInPreviousMonth));

            // Sorts with compareTo. Collections.sort is stable, so rows with equal current-month
            // usage keep their insertion order, and previous-month usage plays no part in the
            // order.
            Collections.sort(dataUsageItems);

            try {
                // A failure while closing is only logged, and the built list is still returned.
                mNetworkStatsCollector.finishNetworkStats();
            } catch (final RemoteException re) {
                Log.e(TAG,
                        "RemoteException while trying to close a NetworkStatsSession: ", re);
            }

            Log.i(TAG, "building data usage list took: " + (System.currentTimeMillis()
                    - startTimeMs) + "ms");
        }
        return dataUsageItems;
    }

    /**
     * AsyncTask runs this on the main thread with the result of doInBackground.
     */
    @Override
    public final void onPostExecute(final List<DataUsageItem> dataUsageItems) {
        // hand the list to the activity, which refreshes its app usage view
        mDataUsageListCallback.onDataUsageListFetched(dataUsageItems);
    }
}
