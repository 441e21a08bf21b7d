/*
 * Holds a SettingsConfigProvider as a ConfigProvider<Config> in a final field that is assigned
 * once at construction and exposed unchanged.
 */
package com.amazon.tv.settings.v2;

import com.amazon.tv.settings.v2.remoteconfig.Config;
import com.amazon.tv.settings.v2.remoteconfig.ConfigProvider;
import com.amazon.tv.settings.v2.remoteconfig.SettingsConfigProvider;

public final class AutoAppUninstallConfigProviderImpl {
    public final ConfigProvider<Config> mSettingsConfigProvider;

    public AutoAppUninstallConfigProviderImpl(final SettingsConfigProvider settingsConfigProvider) {
        mSettingsConfigProvider = settingsConfigProvider;
    }
}
