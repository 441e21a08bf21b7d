/*
 * Asks the settings core service to clear the cache of the activity's selected app, passing a new
 * ClearCacheObserver for the result. A RemoteException is only logged and nothing is reported
 * back.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.os.RemoteException;
import android.util.Log;

final class ClearCacheRunnable implements Runnable {
    final ApplicationsActivity activity;

    ClearCacheRunnable(ApplicationsActivity applicationsActivity) {
        this.activity = applicationsActivity;
    }

    @Override
    public void run() {
        // Reads the selection when the runnable runs, not when it was created.
        String packageName = this.activity.mSelectedAppInfo.packageName;
        try {
            this.activity.mSettingsCoreService.clearApplicationCache(packageName, this.activity.new ClearCacheObserver());
        } catch (RemoteException e) {
            Log.e(ApplicationsActivity.TAG, "Remote exception: Unable to clear application cache", e);
        }
    }
}
