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

/**
 * Wraps OTA update blocking, package metadata checks and the shared preferences used by the
 * uninstall job.
 */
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
     * Failures are only logged, so the caller cannot tell whether the block took effect.
     */
    public final void blockAppUpdates(String str) {
        try {
            Log.i(TAG, "block app: " + str);
            this.mOtaController.blockApp(str);
        } catch (OTAUnavailableException e) {
            Log.wtf(TAG, "Block App updates failed!", e);
        }
    }

    /**
     * When the OTA service is unavailable, this records a failure counter and returns an empty
     * list. Callers then see no apps as blocked.
     */
    public final List<String> getAllBlockedApps() {
        try {
            return this.mOtaController.getAllBlockedApps();
        } catch (OTAUnavailableException e) {
            Log.wtf(TAG, "Get all blocked apps failed!", e);
            String str = MinervaMetricHelper.TAG;
            MetricEvent metricEvent = new MetricEvent("qyds2ak3", "ms5g/2/02330400");
            metricEvent.addLong("counterMetricsValue", 1L);
            metricEvent.addString("counterMetricsKey", "GetBlockedAppsFailed");
            Context context = this.mContext;
            MinervaMetricHelper.addPredefinedKeysAndRecord(context, metricEvent);
            return new ArrayList<>();
        }
    }

    public final boolean getBooleanMetaData(String str, String str2) {
        try {
            // 128 is PackageManager.GET_META_DATA; without it, metaData is null. Any failure,
            // including a missing package or no metadata bundle, gives false.
            return this.mPackageManager.getApplicationInfo(str, 128).metaData.getBoolean(str2, false);
        } catch (Exception e) {
            Log.e(TAG, "fetching metadata failed", e);
            return false;
        }
    }

    /**
     * Returns the configured list only if the config enables the feature and both named packages
     * declare support in their metadata. Otherwise it returns an empty list, never null.
     */
    public final List<String> getUiUninstallSupportedApps(Ui2PAppUninstallConfig ui2PAppUninstallConfig) {
        String str = TAG;
        boolean z = false;
        if (ui2PAppUninstallConfig != null && ui2PAppUninstallConfig.isFeatureSupported()
                && ui2PAppUninstallConfig.getAppsList() != null
                && getBooleanMetaData("com.amazon.venezia", "com.amazon.venezia.2Puninstall.supported")
                && getBooleanMetaData("com.amazon.tv.settings.core", "com.amazon.tv.settings.blockupdate.supported")) {
            Log.i(str, "UI Uninstall supported");
            z = true;
        }
        if (!z) {
            Log.i(str, "Uninstall not supported, returning empty list");
            return new ArrayList<>();
        }
        return ui2PAppUninstallConfig.getAppsList();
    }

    public final void unblockAppUpdates(String str) {
        OTAController oTAController = this.mOtaController;
        String str2 = TAG;
        try {
            // Checking first means unblockApp is only called for apps that are currently blocked.
            if (!oTAController.isAppBlocked(str)) {
                Log.i(str2, str + " is not blocked, return");
            } else {
                Log.i(str2, "unblock app: " + str);
                oTAController.unblockApp(str);
            }
        } catch (OTAUnavailableException e) {
            Log.wtf(str2, "unblock operation failed!", e);
        }
    }

    public static final String TAG = Utils.getSafeTag("AppUninstallHelper");
}
