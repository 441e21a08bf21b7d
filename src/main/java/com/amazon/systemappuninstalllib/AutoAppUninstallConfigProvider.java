/*
 * Declares one method that supplies the automatic app uninstall configuration object.
 */
package com.amazon.systemappuninstalllib;

import com.amazon.systemappuninstalllib.model.Auto2PAppUninstallConfig;

public interface AutoAppUninstallConfigProvider {
    Auto2PAppUninstallConfig getConfig();
}
