/*
 * Performs the uninstall or offload that the confirmation click queued on the main handler. It
 * first stamps mUninstallBeginTime, which the completion callback uses to delay its follow-up step
 * until at least two seconds after this point. It then checks that the package is present and that
 * the settings core service is bound. A full uninstall is requested directly, while an offload
 * first clears the app cache on a background executor and uninstalls from the cache observer. The
 * click metric is recorded at the end, whatever the outcome.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.amazon.tv.concurrent.AsyncTaskManager;
import com.amazon.tv.settings.v2.Utils;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;

import java.util.ArrayList;
import java.util.List;

public final class ApplicationsActivity$25$1 implements Runnable {
    public final ApplicationsActivity$25 this$1;
    public final List val$dimensions;

    public ApplicationsActivity$25$1(ApplicationsActivity$25 this$1, ArrayList dimensions) {
        this.this$1 = this$1;
        this.val$dimensions = dimensions;
    }

    @Override
    public final void run() {
        this.this$1.this$0.mUninstallBeginTime = SystemClock.elapsedRealtime();
        ApplicationsActivity applicationsActivity = this.this$1.this$0;
        String packageName = this.this$1.val$packageName;
        boolean keepData = this.this$1.val$keepData;
        Log.i(ApplicationsActivity.TAG, "uninstall package " + packageName + ", keepData: " + keepData);
        if (!Utils.isPackageInstalled(applicationsActivity, packageName, 8192)) {
            Log.w(ApplicationsActivity.TAG, "package is not installed in device");
        } else if (applicationsActivity.mSettingsCoreService == null) {
            Log.e(ApplicationsActivity.TAG, "Not bound to service. Cannot uninstall");
        } else {
            try {
                ApplicationsActivity$26 uninstallPackageCallback = new ApplicationsActivity$26(applicationsActivity, packageName);
                if (keepData) {
                    // Offloading clears the app cache first and uninstalls once that has finished
                    ApplicationsActivity$27 appDataObserver = new ApplicationsActivity$27(applicationsActivity, uninstallPackageCallback, keepData);
                    AsyncTaskManager.getExecutor(1, false).execute(new ClearPackageCacheRunnable(applicationsActivity, packageName, appDataObserver));
                } else {
                    applicationsActivity.mSettingsCoreService.uninstallApplicationPackage(packageName, uninstallPackageCallback, keepData);
                    // Resetting both fetched flags makes the next MAS info task query the provider
                    // again, so the offloaded and entitled lists reflect this uninstall.
                    applicationsActivity.mUnavailableAppsInfoFetched = false;
                    applicationsActivity.mAppstoreEntitledAppListFetched = false;
                }
            } catch (RemoteException e) {
                Log.e(ApplicationsActivity.TAG, "Remote exception while trying to uninstall application", e);
            }
        }
        // This runs even when the package was missing, the service was unbound or the remote call
        // failed, so every confirmation is counted once.
        MinervaMetricHelper.recordCounterMetrics(applicationsActivity.mContext, "iwbyfje5", "b68j/2/02330400", "sourceCounter", this.val$dimensions);
    }
}
