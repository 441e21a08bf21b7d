/*
 * Decides whether a system app's updates should be blocked, for work sent with the
 * SET_APP_UPDATE_KOTA action. Packages that are not system apps are ignored. A system package
 * counts as a stub when it has a MAIN activity in the system partition stub category. Stubs get
 * AppUninstallHelper.blockAppUpdates and other system apps get unblockAppUpdates, so each call
 * sets the state rather than toggling it.
 */
package com.amazon.systemappuninstalllib.service;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.amazon.systemappuninstalllib.Utils;

import com.amazon.systemappuninstalllib.AppUninstallHelper;
import com.amazon.systemappuninstalllib.PackageManagerHelper;

public class UpdateKOTAService extends JobIntentService {
    public static final String TAG = Utils.getSafeTag("UpdateKOTAService");

    @Override
    public final void onHandleWork(final Intent intent) {
        if (!"com.amazon.tv.action.SET_APP_UPDATE_KOTA".equals(intent.getAction())) {
            Log.w(TAG, "Unknown action. Returning.");
            return;
        }
        final String packageName = intent.getStringExtra("packageName");
        Log.i(TAG, "packageName: " + packageName);
        final PackageManager packageManager = getApplicationContext().getPackageManager();
        final PackageManagerHelper packageManagerHelper = new PackageManagerHelper(packageManager);
        if (!packageManagerHelper.isSystemApp(packageName)) {
            Log.i(TAG, "not a system app, return");
            return;
        }
        final AppUninstallHelper appUninstallHelper = new AppUninstallHelper(getApplicationContext());
        boolean stubApp = false;
        if (packageManagerHelper.isSystemApp(packageName)) {
            // A stub app exposes a MAIN activity in the system partition stub category
            final Intent stubIntent = new Intent("android.intent.action.MAIN");
            stubIntent.addCategory("com.amazon.device.category.system_partition_stub");
            // If packageName were null, the intent would stay unscoped and could match such an
            // activity in any package.
            if (packageName != null) {
                stubIntent.setPackage(packageName);
            }
            // Flags 0 asks for no extra match options; one matching activity is enough to mark the
            // app as a stub.
            stubApp = !packageManager.queryIntentActivities(stubIntent, 0).isEmpty();
        }
        Log.i(TAG, "isStubApp: " + stubApp);
        if (stubApp) {
            appUninstallHelper.blockAppUpdates(packageName);
            return;
        }
        appUninstallHelper.unblockAppUpdates(packageName);
    }
}
