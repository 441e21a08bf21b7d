/*
 * Picks and caches one ApplicationSizeComputer for the process, choosing the implementation by API
 * level.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;

public final class ApplicationSizeComputerFactory {
    public static ApplicationSizeComputer instance;

    public static ApplicationSizeComputer getInstance(Context context) {
        if (instance == null) {
            // Double-checked locking on the interface's class object means only the first caller
            // builds the instance, and only that caller's Context is used.
            synchronized (ApplicationSizeComputer.class) {
                if (instance == null) {
                    // API 26 and up uses StorageStatsManager. Older releases use the package-stats
                    // computer, which is told that secondary storage exists only when the device
                    // reports external storage and SECONDARY_STORAGE is set.
                    ApplicationSizeComputer instance2 = Build.VERSION.SDK_INT > 25 ? new StorageStatsApplicationSizeComputer(context.getSystemService(StorageStatsManager.class)) : new PackageStatsApplicationSizeComputer(FireTvSysappsLibFactory.getInstance("defaultImpl").createAppSettingsDelegate(context), DeviceInfo.getInstance().hasExternalStorage() && System.getenv("SECONDARY_STORAGE") != null, Environment.isExternalStorageEmulated());
                    instance = instance2;
                }
            }
        }
        return instance;
    }
}
