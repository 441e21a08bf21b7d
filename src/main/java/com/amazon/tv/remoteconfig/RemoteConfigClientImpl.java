/*
 * Implements the client API for one set of params over a shared store and fetcher. Construction
 * seeds the store with the default configuration when nothing is stored for the clientId, so
 * getConfigAsString returns a value from the start. A successful sync later replaces that value.
 */
package com.amazon.tv.remoteconfig;

import static dagger.internal.Preconditions.checkNotNull;

import lombok.NonNull;

class RemoteConfigClientImpl implements RemoteConfigClient {

    private static final String TAG = "RemoteConfigClientImpl";

    private final RemoteConfigClientParams remoteConfigClientParams;
    private final ConfigurationStore configurationStore;
    private final ConfigurationFetcher configurationFetcher;

    RemoteConfigClientImpl(@NonNull RemoteConfigClientParams remoteConfigClientParams,
                           @NonNull ConfigurationStore configurationStore,
                           @NonNull ConfigurationFetcher configurationFetcher) {
        this.remoteConfigClientParams = checkNotNull(remoteConfigClientParams, "remoteConfigClientParams");
        this.configurationStore = checkNotNull(configurationStore, "configurationStore");
        this.configurationFetcher = checkNotNull(configurationFetcher, "configurationFetcher");
        String defaultConfiguration = this.remoteConfigClientParams.defaultConfiguration;
        // An existing entry, whether from an earlier sync or from an earlier client with the same
        // clientId, is kept rather than reset to the default.
        if (this.configurationStore.retrieveConfiguration(this.remoteConfigClientParams) == null) {
            this.configurationStore.storeConfiguration(this.remoteConfigClientParams, defaultConfiguration);
        }
    }

    @Override
    public final String getConfigAsString() {
        return this.configurationStore.retrieveConfiguration(this.remoteConfigClientParams);
    }

    @Override
    public final void syncConfig(@NonNull RemoteConfigSyncCallback remoteConfigSyncCallback) {
        // Returns at once; the outcome arrives through the callback, and on success the stored
        // string has already been replaced.
        this.configurationFetcher.fetchRemoteConfiguration(this.remoteConfigClientParams, remoteConfigSyncCallback);
    }

    /**
     * Holds one store and one fetcher and hands the same pair to every client it creates.
     */
    static final class Factory {

        final ConfigurationStore configurationStore;
        final ConfigurationFetcher configurationFetcher;

        Factory(@NonNull ConfigurationStore configurationStore,
                @NonNull ConfigurationFetcher configurationFetcher) {
            this.configurationStore = checkNotNull(configurationStore, "configurationStore");
            this.configurationFetcher = configurationFetcher;
        }

        RemoteConfigClientImpl create(@NonNull RemoteConfigClientParams remoteConfigClientParams) {
            checkNotNull(remoteConfigClientParams, "remoteConfigClientParams");
            return new RemoteConfigClientImpl(remoteConfigClientParams, configurationStore, configurationFetcher);
        }

    }

}
