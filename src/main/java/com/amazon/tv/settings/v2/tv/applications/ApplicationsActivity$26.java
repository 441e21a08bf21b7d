/*
 * Receives the settings core service's report that an uninstall or offload has finished. For
 * system apps, it blocks future updates and broadcasts the removed package name to holders of the
 * SYSTEM_APP_UNINSTALL permission. It then schedules the activity's follow-up step on the main
 * handler.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.amazon.systemappuninstalllib.AppUninstallHelper;
import com.amazon.tv.settings.core.UninstallPackageCallback;

import java.util.concurrent.TimeUnit;

public final class ApplicationsActivity$26 extends UninstallPackageCallback.Stub {
    public final ApplicationsActivity this$0;
    public final String val$packageName;

    public ApplicationsActivity$26(ApplicationsActivity this$0, String packageName) {
        this.this$0 = this$0;
        this.val$packageName = packageName;
    }

    @Override
    public final void onUninstallComplete(int resultCode, String statusCode) throws RemoteException {
        long currentTime = SystemClock.elapsedRealtime();
        long timeLapse = currentTime - this.this$0.mUninstallBeginTime;
        // The wait is padded so that the follow-up runs at least two seconds after
        // mUninstallBeginTime. For example, 500 ms elapsed gives a 1500 ms delay, while 3000 ms
        // elapsed gives -1000, which is clamped to 0 below.
        long delay = TimeUnit.SECONDS.toMillis(2) - timeLapse;
        if (delay < 0) {
            delay = 0;
        }
        if (this.this$0.mPackageManagerHelper.isSystemApp(this.val$packageName)) {
            Log.d(ApplicationsActivity.TAG, "Uninstalled system app " + this.val$packageName);
            new AppUninstallHelper(this.this$0.mContext).blockAppUpdates(this.val$packageName);
            Intent broadcastIntent = new Intent("com.amazon.tv.settings.SYSTEM_APP_UNINSTALL");
            broadcastIntent.putExtra("packageName", this.val$packageName);
            this.this$0.mContext.sendBroadcast(broadcastIntent, "com.amazon.tv.settings.permission.SYSTEM_APP_UNINSTALL");
        }
        this.this$0.mMainHandler.postDelayed(new ApplicationsActivity$26$1(this), delay);
    }
}
