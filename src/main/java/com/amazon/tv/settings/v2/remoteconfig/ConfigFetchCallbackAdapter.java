package com.amazon.tv.settings.v2.remoteconfig;

/**
 * Adapter that bridges the generic ConfigFetchCallback interface with the specific provider sync handling
 */
public final class ConfigFetchCallbackAdapter implements ConfigFetchCallback<Object> {
    /**
     * Holds the task this fetch belongs to, so fetch results can be routed back to that provider's
     * sync.
     */
    public final ProviderSyncCallback syncCallback;

    public ConfigFetchCallbackAdapter(ProviderSyncCallback syncCallback) {
        this.syncCallback = syncCallback;
    }

}
