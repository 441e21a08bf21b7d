/*
 * Sends one app's install-unknown-apps choice to the settings core service held by an
 * ExternalAppSourceHandler, wrapped as a Runnable so it can run off the calling thread.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.os.RemoteException;

import com.amazon.tv.settings.v2.util.SLog;

final class SetCanInstallUnknownAppsRunnable implements Runnable {

    final ExternalAppSourceHandler handler;
    final String packageName;
    final boolean shouldInstallUnknownApps;

    SetCanInstallUnknownAppsRunnable(ExternalAppSourceHandler handler, String packageName,
            boolean shouldInstallUnknownApps) {
        this.handler = handler;
        this.packageName = packageName;
        this.shouldInstallUnknownApps = shouldInstallUnknownApps;
    }

    @Override
    public void run() {
        try {
            // The service is read from the handler when the task runs, not when it is constructed.
            // When the service is absent the change is dropped with a warning, and the handler's
            // cached uid map is never updated here.
            if (handler.mISettingsCoreService != null) {
                handler.mISettingsCoreService.setCanInstallUnknownApps(packageName,
                        shouldInstallUnknownApps);
            } else {
                SLog.w(ExternalAppSourceHandler.TAG, "Settings core service is null");
            }
        } catch (RemoteException e) {
            SLog.wtf(ExternalAppSourceHandler.TAG,
                    "Remote exception occurred while calling the setCanInstallUnknownApps framework API",
                    e);
        }
    }

}
