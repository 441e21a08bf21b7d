/*
 * Tracks which installed apps may install unknown apps and decides which of them to list as
 * external app sources. Building the app list runs on one background thread. An atomic flag allows
 * only one build at a time, and each failure reports back through the callback's onFailure. The
 * cached results live in volatile fields, which readers such as ExternalAppSourcePermissionToggler
 * read directly. The settings core service is assigned from outside after construction, and every
 * build fails until it is set.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.RebootJobOrAppListRunnable;
import com.amazon.tv.settings.v2.util.Callback;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ExternalAppSourceHandler {
    public static final String TAG = Utils.getSafeTag("EasHandler");

    public final PackageManager mPackageManager;

    public final AppOpsManager mAppOpsManager;

    public final ExecutorService mExecutorService;

    /**
     * Not final and not set in the constructor. While it is null, buildAppList fails at once and
     * UnknownAppsPermissionSetter only logs.
     */
    public ISettingsCoreService mISettingsCoreService;

    /**
     * Volatile so that a replacement map assigned on one thread is seen by readers on other
     * threads. The toggler looks entries up by app uid.
     */
    public volatile SparseBooleanArray mInstallUnknownAppToPermission = new SparseBooleanArray();

    public volatile Set<ApplicationInfo> mApplicationInfos = Collections.emptySet();

    /**
     * mIsCached is only read in this code. mIsAppListBuilding guards against overlapping builds.
     */
    public final AtomicBoolean mIsCached = new AtomicBoolean(false);
    public final AtomicBoolean mIsAppListBuilding = new AtomicBoolean(false);

    public ExternalAppSourceHandler(final Context context) {
        mPackageManager = context.getPackageManager();
        mAppOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // A single thread runs submitted tasks one at a time, in the order they were submitted.
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Returns true only when REQUEST_INSTALL_PACKAGES appears exactly among the requested
     * permissions. A null array returns false, and the info log leaves out the package name that
     * the debug log includes.
     */
    public static boolean checkPermissionRequested(final PackageInfo packageInfo) {
        if (packageInfo.requestedPermissions == null) {
            SLog.i(TAG, "No permissions requested by package: " + "###");
            SLog.d(TAG, "No permissions requested by " + packageInfo.packageName);
            return false;
        } else {
            for (final String permission : packageInfo.requestedPermissions) {
                if (permission.equals(Manifest.permission.REQUEST_INSTALL_PACKAGES)) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void buildAppList(final Callback callback) {
        if (mISettingsCoreService == null) {
            SLog.w(TAG, "Settings core service is null");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        // compareAndSet claims the build atomically. A second call made while a build is claimed
        // fails right away instead of queuing a duplicate build.
        if (!mIsAppListBuilding.compareAndSet(false, true)) {
            SLog.i(TAG, "buildAppList already in progress; skipping duplicate submission");
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        SLog.i(TAG, "Request to build applications list");
        // On a successful submit, nothing in this method clears the flag. It stays set until
        // something else resets it.
        final Runnable task = new RebootJobOrAppListRunnable(this, 2, callback);
        try {
            mExecutorService.submit(task);
        } catch (final RejectedExecutionException e) {
            // The flag is released on rejection so that a later call can try again, and the caller
            // is told about the failure.
            mIsAppListBuilding.set(false);
            if (SLog.isLoggable(Log.WARN, TAG)) {
                Log.w(TAG, "buildAppList submission rejected", e);
            }
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    // Whether the app should be listed as an external app source
    public final boolean shouldShowInList(
            final ApplicationInfo appInfo,
            final boolean isSystemApp,
            final boolean declaresInstallPerm) {
        // For example, a system app that declares the permission but was not granted it skips the
        // app-op check and still returns true.
        if (isSystemApp) {
            if (!declaresInstallPerm) {
                return false;
            }
            // A system app holding the permission is only listed when its app op has a non-default mode
            boolean permissionGranted =
                    mPackageManager.checkPermission(
                            Manifest.permission.REQUEST_INSTALL_PACKAGES,
                            appInfo.packageName) == PackageManager.PERMISSION_GRANTED;
            if (permissionGranted) {
                final String appOpToCheck =
                        AppOpsManager.permissionToOp(Manifest.permission.REQUEST_INSTALL_PACKAGES);
                // A null op name counts as mode not set, so a system app that holds the permission
                // is then hidden.
                final boolean appOpModeSet = appOpToCheck != null &&
                        mAppOpsManager.checkOpNoThrow(
                                appOpToCheck,
                                appInfo.uid,
                                appInfo.packageName) != AppOpsManager.MODE_DEFAULT;
                if (!appOpModeSet) {
                    return false;
                }
            }
        } else {
            // Apps targeting API level 26 or higher are listed only if they declare the install
            // permission. Apps targeting 25 or lower are always listed.
            if (appInfo.targetSdkVersion > Build.VERSION_CODES.N_MR1) {
                return declaresInstallPerm;
            }
        }
        return true;
    }
}
