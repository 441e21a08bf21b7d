/*
 * Receives the uninstall result through the UninstallPackageCallback binder interface and
 * schedules the activity's completion step on its main handler. The progress dialog stays up for
 * at least two seconds counted from mUninstallBeginTime. For a system app, further updates of the
 * package are blocked before the completion step is scheduled.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.amazon.systemappuninstalllib.AppUninstallHelper;
import com.amazon.tv.settings.core.UninstallPackageCallback;

import java.util.concurrent.TimeUnit;

final class UninstallCompleteCallback extends UninstallPackageCallback.Stub {
    final ApplicationsActivity activity;
    final String packageName;

    UninstallCompleteCallback(ApplicationsActivity applicationsActivity, String packageName) {
        this.activity = applicationsActivity;
        this.packageName = packageName;
    }

    @Override
    public void onUninstallComplete(int returnCode, String uninstalledPackageName) throws RemoteException {
        long elapsedRealtime = SystemClock.elapsedRealtime() - this.activity.mUninstallBeginTime;
        // Keep the progress dialog up for at least two seconds
        long seconds = TimeUnit.SECONDS.toMillis(2) - elapsedRealtime;
        if (seconds < 0) {
            seconds = 0;
        }
        if (this.activity.mPackageManagerHelper.isSystemApp(this.packageName)) {
            Log.d(ApplicationsActivity.TAG, "Uninstalled system app " + this.packageName);
            new AppUninstallHelper(this.activity.mContext).blockAppUpdates(this.packageName);
        }
        // Passes the completion step to the main handler, whatever thread this callback runs on.
        this.activity.mMainHandler.postDelayed(new UninstallCompleteRunnable(this), seconds);
    }
}
