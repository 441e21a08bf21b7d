/*
 * Builds a fixed list of config providers at construction, creating one of each of six provider
 * types with the same context and keeping them in registration order.
 */
package com.amazon.tv.settings.v2.remoteconfig;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.settings.v2.alexa.farfield.FarFieldConfigProvider;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

@Getter
public final class ConfigRegistry {

    public static final String TAG = Utils.getSafeTag("ConfigRegistry");

    /**
     * Order follows the registration calls; the list is mutable and not synchronized.
     */
    public final List<ConfigProvider<?>> configProviders = new ArrayList<>();

    public ConfigRegistry(final Context context) {
        registerProvider(new SettingsConfigProvider(context));
        registerProvider(new SettingsSearchConfigProvider(context));
        registerProvider(new SubscriptionManagementConfigProvider(context));
        registerProvider(new SecurityNotificationsWeblabConfigProvider(context));
        registerProvider(new FarFieldConfigProvider(context));
        registerProvider(new PackageDisableConfigProvider(context));
    }
    /**
     * Duplicates are not rejected, so registering the same provider twice adds it twice.
     */
    public final void registerProvider(BaseConfigProvider provider) {
        Log.i(TAG, "Registering provider: " + provider.getConfigName());
        configProviders.add(provider);
    }
}
