/*
 * Process-wide entry point that wires the application, network and core components once and hands
 * out configuration clients. getInstance creates the single manager lazily with double-checked
 * locking on a volatile field, always from the application context. getRemoteConfigClient asks the
 * core component for a fresh factory on each call, so clients are new objects while their stored
 * data is shared by clientId.
 */
package com.amazon.tv.remoteconfig;

import static dagger.internal.Preconditions.checkNotNull;

import android.content.Context;

import com.amazon.tv.remoteconfig.dagger.ApplicationComponent;
import com.amazon.tv.remoteconfig.dagger.ApplicationModule;
import com.amazon.tv.remoteconfig.dagger.DaggerApplicationComponent;
import com.amazon.tv.remoteconfig.network.DaggerNetworkComponent;
import com.amazon.tv.remoteconfig.network.NetworkComponent;
import com.amazon.tv.remoteconfig.network.NetworkModule;

import lombok.NonNull;

public final class RemoteConfigManager {

    private static volatile RemoteConfigManager sRemoteConfigManager;

    private final ApplicationComponent applicationComponent;
    private final NetworkComponent networkComponent;
    private final RemoteConfigCoreComponent remoteConfigCoreComponent;

    /**
     * Components are built in dependency order: the network component takes the application
     * component, and the core component needs both.
     */
    private RemoteConfigManager(@NonNull Context applicationContext) {
        checkNotNull(applicationContext, "applicationContext");
        ApplicationModule applicationModule = new ApplicationModule(applicationContext);
        RemoteConfigCoreModule remoteConfigCoreModule = new RemoteConfigCoreModule();
        NetworkModule networkModule = new NetworkModule();
        DaggerApplicationComponent.Builder applicationBuilder = DaggerApplicationComponent.builder();
        // The builders' package-level fields and constructors are used directly here, instead of
        // their build methods.
        applicationBuilder.applicationModule = applicationModule;
        applicationComponent = new DaggerApplicationComponent(applicationBuilder, (byte) 0);
        DaggerNetworkComponent.Builder networkBuilder = DaggerNetworkComponent.builder();
        networkBuilder.applicationComponent = applicationComponent;
        networkBuilder.networkModule = networkModule;
        networkComponent = new DaggerNetworkComponent(networkBuilder, (byte) 0);
        remoteConfigCoreComponent = DaggerRemoteConfigCoreComponent.builder()
                .applicationComponent(applicationComponent)
                .networkComponent(networkComponent)
                .remoteConfigCoreModule(remoteConfigCoreModule)
                .build();
    }

    /**
     * Returns an instance of the Remote config manager.
     * This method is lazy-load and thread safe
     *
     * @param applicationContext The application context of the application.
     * @return The RemoteConfigManager instance
     */
    public static RemoteConfigManager getInstance(@NonNull Context applicationContext) {
        checkNotNull(applicationContext, "applicationContext");
        // Fast path without locking; the volatile read makes a fully built instance visible to
        // other threads.
        if (sRemoteConfigManager != null) {
            return sRemoteConfigManager;
        }
        if (applicationContext.getApplicationContext() == null) {
            throw new IllegalArgumentException("Context should not be null");
        }
        // The second null check inside the lock stops two racing first calls from each building a
        // manager. The context of whichever call wins is kept, and later callers' contexts are
        // ignored.
        synchronized (RemoteConfigManager.class) {
            if (sRemoteConfigManager == null) {
                sRemoteConfigManager = new RemoteConfigManager(applicationContext.getApplicationContext());
            }
        }
        return sRemoteConfigManager;
    }

    /**
     * Returns an instance of Remote config client.
     *
     * @param remoteConfigClientParams Client params for the remote config client
     * @return An instance of remote config client for the given remotConfClientParams
     */
    public final synchronized RemoteConfigClient getRemoteConfigClient(@NonNull RemoteConfigClientParams remoteConfigClientParams) {
        checkNotNull(remoteConfigClientParams, "remoteConfigClientParams");
        // The method is synchronized, so factory creation and client construction, which may write
        // the default configuration, do not interleave across callers of this manager.
        RemoteConfigClientImpl.Factory remoteConfigClientFactory = this.remoteConfigCoreComponent.geRemoteConfigClientImplFactory();
        return remoteConfigClientFactory.create(remoteConfigClientParams);
    }

}
