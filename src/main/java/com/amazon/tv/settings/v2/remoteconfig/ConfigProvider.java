package com.amazon.tv.settings.v2.remoteconfig;

import android.content.Context;

/**
 * Contract for one remote config type, synced by the orchestrator and keyed by its config name.
 */
public interface ConfigProvider<T> {

    /**
     * Fetch the config from Arcus and call the callback when the config is synced
     *
     * @param callback the callback to call when the config is synced
     */
    void fetchConfig(ConfigFetchCallbackAdapter callback);

    /**
     * Returns if the feature is enabled or not
     *
     * @param context the context
     * @return true if the feature is enabled, false otherwise
     */
    boolean isEnabled(Context context);

    /**
     * Process the config
     *
     * @param config the config to process
     */
    void processConfig(final T config);

    /**
     * Get the default config
     *
     * @return the default config
     */
    T getDefaultConfig();

    /**
     * Get the config name unique to the config type
     *
     * @return the config name
     */
    String getConfigName();

    /**
     * Get the config to be used
     *
     * @return the config
     */
    T getConfig();
}
