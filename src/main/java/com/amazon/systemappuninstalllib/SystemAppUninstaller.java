/*
 * Contract the uninstall service expects its Application to implement: scheduling readiness, the
 * auto-uninstall config provider, and uninstalling a package with a callback.
 */
package com.amazon.systemappuninstalllib;

import com.amazon.tv.settings.v2.AutoAppUninstallConfigProviderImpl;

public interface SystemAppUninstaller {

    interface UninstallCallback {

    }

    boolean canSystemAppUninstallerBeScheduled();

    AutoAppUninstallConfigProviderImpl getAutoAppUninstallConfigurationProvider();

    void uninstallPackage(String str, AppUninstallCallback callback);
}
