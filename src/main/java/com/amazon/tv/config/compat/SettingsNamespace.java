/*
 * Settings namespaces, each carrying an app config id that starts null.
 */
package com.amazon.tv.config.compat;

public enum SettingsNamespace {
    AppLocal,
    Default,
    DeviceGlobal;

    public String mAppConfigId = null;
}
