/*
 * Bundles the helper, a package name and the job's completion callback into one
 * SystemAppUninstaller.UninstallCallback, which the service passes to uninstallPackage; it only
 * stores the three values.
 */
package com.amazon.systemappuninstalllib;

public final class AppUninstallCallback implements SystemAppUninstaller.UninstallCallback {
    public final AppUninstallHelper appUninstallHelper;
    public final AppUninstallHelper.UninstallUnsupportedAppsCallback callback;
    public final String packageName;

    public AppUninstallCallback(AppUninstallHelper appUninstallHelper, String packageName,
                                AppUninstallHelper.UninstallUnsupportedAppsCallback callback) {
        this.appUninstallHelper = appUninstallHelper;
        this.packageName = packageName;
        this.callback = callback;
    }
}
