/*
 * Asks the settings core service to clear one package's cache; it runs on the background executor
 * chosen by ApplicationsActivity$25$1. The outcome arrives later through the supplied
 * AppDataObserver. If the remote call throws, the failure is only logged here.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.tv.settings.core.AppDataObserver;

public final class ClearPackageCacheRunnable implements Runnable {
    public final ApplicationsActivity applicationsActivity;
    public final String packageName;
    public final AppDataObserver callback;

    public ClearPackageCacheRunnable(ApplicationsActivity applicationsActivity, String packageName, AppDataObserver.Stub callback) {
        this.applicationsActivity = applicationsActivity;
        this.packageName = packageName;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            Log.i(ApplicationsActivity.TAG, "Clearing cache of " + this.packageName);
            this.applicationsActivity.mSettingsCoreService.clearApplicationCache(this.packageName, this.callback);
        } catch (RemoteException e) {
            Log.e(ApplicationsActivity.TAG, "Remote exception: Unable to clear application cache", e);
        }
    }
}
