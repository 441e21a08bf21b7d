/*
 * Checks one app's storage snapshot against a remotely configured baseline and logs a WTF-level
 * message when the chosen size is above it. The constructor gathers a StatFs on the data
 * directory, an OTA controller, the remote config, the package manager and a Minerva emitter. The
 * instance method filters by config and package name and picks a size field, and the static
 * overload does the comparison and logging.
 */
package com.amazon.tv.settings.v2.storage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.amazon.dcp.ota.OTAController;
import com.amazon.tv.settings.v2.remoteconfig.Config;
import com.amazon.tv.settings.v2.remoteconfig.SettingsConfigProvider;
import com.amazon.tv.settings.v2.util.Utils;

public final class StorageMetricHelper {
    public static final String TAG = Utils.getSafeTag("StorageMetricHelper");
    public final Config mRemoteConfig;
    public final MinervaStorageMetricEmitter mMinervaStorageMetricEmitter;
    public final StatFs mStat;
    public final OTAController mOTAController;
    public final PackageManager mPackageManager;

    public StorageMetricHelper(Context context) {
        // StatFs is bound to the data partition path once, at construction.
        String path = Environment.getDataDirectory().getPath();
        mStat = new StatFs(path);
        mOTAController = new OTAController(context);
        SettingsConfigProvider settingsConfigProvider = new SettingsConfigProvider(context);
        mRemoteConfig = settingsConfigProvider.getConfig();
        mPackageManager = context.getPackageManager();
        mMinervaStorageMetricEmitter = new MinervaStorageMetricEmitter(context);
    }

    public final void emitAppStorageWTF(final AppStorageInfo appStorageInfo) {
        if (mRemoteConfig != null && mRemoteConfig.getAppStorageWTF() != null) {
            Config.AppStorageWTF wtfConfig = mRemoteConfig.getAppStorageWTF();
            // Nothing is logged unless WTF logging is enabled and the package name matches
            // exactly; a null app name throws here.
            if (wtfConfig.isShouldEmitWTFLogs() && appStorageInfo.getAppName().equals(wtfConfig.getPackageName())) {
                int baselineInBytes = wtfConfig.getBaselineInMB();
                // A null storage type throws NullPointerException from the String switch, and any
                // unknown type falls to default and logs nothing.
                switch (wtfConfig.getStorageType()) {
                    case "CodeSize":
                        // The long cast truncates the double toward zero, so 1500.9 is compared as
                        // 1500.
                        emitAppStorageWTF(baselineInBytes, (long) appStorageInfo.getCodeSize(), appStorageInfo.getAppName(), "CodeSize");
                        break;
                    case "DataSize":
                        emitAppStorageWTF(baselineInBytes, (long) appStorageInfo.getDataSize(), appStorageInfo.getAppName(), "DataSize");
                        break;
                    case "CacheSize":
                        emitAppStorageWTF(baselineInBytes, (long) appStorageInfo.getCacheSize(), appStorageInfo.getAppName(), "CacheSize");
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Logs only when the value is strictly greater, so with baseline 100 a value of 100 logs
     * nothing and 101 logs "CodeSize of app greater than 100".
     */
    public static void emitAppStorageWTF(final int baseline, final long appValue,
                                          final String appName, final String appType) {
        if (appValue > baseline) {
            String osErrorMessage = appType + " of " + appName + " greater than " + baseline;
            Log.wtf(TAG, osErrorMessage);
        }
    }
}
