/*
 * Observes the cache clear that comes before an offload, and then continues the offload. On
 * success, it asks the settings core service to uninstall with the stored keepData. It reuses the
 * uninstall callback, so completion follows the normal padded path. On failure, it skips the
 * offload and runs the activity's follow-up step without the two-second padding.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.tv.settings.core.AppDataObserver;
import com.amazon.tv.settings.core.UninstallPackageCallback;

public final class ApplicationsActivity$27 extends AppDataObserver.Stub {
    public final ApplicationsActivity this$0;
    public final UninstallPackageCallback val$uninstallPackageCallback;
    public final boolean val$keepData;

    public ApplicationsActivity$27(ApplicationsActivity this$0, ApplicationsActivity$26 uninstallPackageCallback, boolean keepData) {
        this.this$0 = this$0;
        this.val$uninstallPackageCallback = uninstallPackageCallback;
        this.val$keepData = keepData;
    }

    @Override
    public final void onDataRemoved(String appName, boolean status) {
        if (status) {
            Log.i(ApplicationsActivity.TAG, "cache cleared for " + appName + ", initiating offload");
            try {
                this.this$0.mSettingsCoreService.uninstallApplicationPackage(appName, this.val$uninstallPackageCallback, this.val$keepData);
                // The flags are cleared only after the request is sent, so the next MAS info task
                // queries the offloaded and entitled lists again.
                this.this$0.mUnavailableAppsInfoFetched = false;
                this.this$0.mAppstoreEntitledAppListFetched = false;
            } catch (RemoteException e) {
                Log.e(ApplicationsActivity.TAG, "Remote exception while trying to uninstall application", e);
            }
            return;
        }
        Log.e(ApplicationsActivity.TAG, "clear cache operation failed for " + appName + ", ignoring offload");
        this.this$0.mMainHandler.post(new ApplicationsActivity$27$1(this));
    }
}
