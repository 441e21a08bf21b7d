/*
 * Groups the device operations the uninstall job needs: blocking and unblocking app updates
 * through OTAController, listing blocked apps, reading boolean manifest metadata, and choosing
 * which apps the UI may offer for uninstall. The constructor builds every collaborator from one
 * Context and exposes them as public final fields, which the service reads directly. OTA failures
 * are logged and swallowed, so callers never see an exception from these calls.
 */
package com.amazon.systemappuninstalllib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;


import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.OTAUnavailableException;
import com.amazon.minerva.client.api.MetricEvent;
import com.amazon.systemappuninstalllib.metrics.MinervaMetricHelper;
import com.amazon.systemappuninstalllib.model.Ui2PAppUninstallConfig;
import com.amazon.systemappuninstalllib.sharedprefs.AutoUninstallSharedPrefs;

import java.util.ArrayList;
import java.util.List;

public final class AppUninstallHelper {

    public interface UninstallUnsupportedAppsCallback {

        void onUninstallComplete(boolean isComplete);
    }

    public final AccountManager mAccountManager;
    public final AutoUninstallSharedPrefs mAutoUninstallSharedPrefs;
    public final Context mContext;
    public final OTAController mOtaController;
    public final PackageManager mPackageManager;
    public final PackageManagerHelper mPackageManagerHelper;

    public AppUninstallHelper(Context context) {
        OTAController oTAController = new OTAController(context);
        AccountManager accountManager = new AccountManager(context);
        PackageManager packageManager = context.getPackageManager();
        AutoUninstallSharedPrefs autoUninstallSharedPrefs = new AutoUninstallSharedPrefs(context);
        PackageManagerHelper packageManagerHelper = new PackageManagerHelper(context.getPackageManager());
        this.mContext = context;
        this.mOtaController = oTAController;
        this.mAccountManager = accountManager;
        this.mPackageManager = packageManager;
        this.mAutoUninstallSharedPrefs = autoUninstallSharedPrefs;
        this.mPackageManagerHelper = packageManagerHelper;
    }

    /**
     * If OTAController is unavailable, the failure is only logged, so callers cannot tell whether
     * the block took effect.
     */
    public final void blockAppUpdates(String packageName) {
        try {
            Log.i(TAG, "block app: " + packageName);
            this.mOtaController.blockApp(packageName);
        } catch (OTAUnavailableException e) {
            Log.wtf(TAG, "Block App updates failed!", e);
        }
    }

    /**
     * On OTA failure it records a GetBlockedAppsFailed counter metric with value 1 and returns an
     * empty list. Callers cannot tell that result from "nothing is blocked".
     */
    public final List<String> getAllBlockedApps() {
        try {
            return this.mOtaController.getAllBlockedApps();
        } catch (OTAUnavailableException e) {
            Log.wtf(TAG, "Get all blocked apps failed!", e);
            MetricEvent metricEvent = new MetricEvent("qyds2ak3", "ms5g/2/02330400");
            metricEvent.addLong("counterMetricsValue", 1L);
            metricEvent.addString("counterMetricsKey", "GetBlockedAppsFailed");
            Context context = this.mContext;
            MinervaMetricHelper.addPredefinedKeysAndRecord(context, metricEvent);
            return new ArrayList<>();
        }
    }

    public final boolean getBooleanMetaData(String packageName, String key) {
        try {
            // Without GET_META_DATA, metaData is null. Any failure,
            // including a missing package or no metadata bundle, gives false.
            return this.mPackageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData.getBoolean(key, false);
        } catch (Exception e) {
            Log.e(TAG, "fetching metadata failed", e);
            return false;
        }
    }

    /**
     * A non-empty result needs all five checks to pass: a non-null config, its feature flag on, a
     * non-null apps list, and both metadata flags true. Any false check gives a new empty list.
     */
    public final List<String> getUiUninstallSupportedApps(Ui2PAppUninstallConfig ui2PAppUninstallConfig) {
        boolean supported = false;
        if (ui2PAppUninstallConfig != null && ui2PAppUninstallConfig.isFeatureSupported()
                && ui2PAppUninstallConfig.getAppsList() != null
                && getBooleanMetaData("com.amazon.venezia", "com.amazon.venezia.2Puninstall.supported")
                && getBooleanMetaData("com.amazon.tv.settings.core", "com.amazon.tv.settings.blockupdate.supported")) {
            Log.i(TAG, "UI Uninstall supported");
            supported = true;
        }
        if (!supported) {
            Log.i(TAG, "Uninstall not supported, returning empty list");
            return new ArrayList<>();
        }
        return ui2PAppUninstallConfig.getAppsList();
    }

    /**
     * isAppBlocked is checked first, so unblockApp runs only for apps that are currently blocked.
     * An OTA failure in either call is logged and swallowed.
     */
    public final void unblockAppUpdates(String packageName) {
        OTAController oTAController = this.mOtaController;
        try {
            if (!oTAController.isAppBlocked(packageName)) {
                Log.i(TAG, packageName + " is not blocked, return");
            } else {
                Log.i(TAG, "unblock app: " + packageName);
                oTAController.unblockApp(packageName);
            }
        } catch (OTAUnavailableException e) {
            Log.wtf(TAG, "unblock operation failed!", e);
        }
    }

    public static final String TAG = Utils.getSafeTag("AppUninstallHelper");
}
