/*
 * Sets whether one package may install unknown apps, through the handler's settings core service.
 * The service is read when the task runs, not when it is built, and it is called only if it is
 * set.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.os.RemoteException;

import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.util.SLog;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public final class UnknownAppsPermissionSetter implements Runnable {
    public final ExternalAppSourceHandler mHandler;

    public final String packageName;
    public final boolean shouldInstallUnknownApps;

    @Override
    public void run() {
        try {
            // Reading the handler's field at run time picks up a service that was assigned after
            // this runnable was created.
            final ISettingsCoreService settingsCoreService = this.mHandler.mISettingsCoreService;
            if (settingsCoreService != null) {
                settingsCoreService.setCanInstallUnknownApps(
                        packageName,
                        shouldInstallUnknownApps);
            } else {
                SLog.w(ExternalAppSourceHandler.TAG, "Settings core service is null");
            }
        } catch (final RemoteException e) {
            SLog.wtf(
                    ExternalAppSourceHandler.TAG,
                    "Remote exception occurred while calling the " +
                            "setCanInstallUnknownApps framework API",
                    e);
        }
    }
}
