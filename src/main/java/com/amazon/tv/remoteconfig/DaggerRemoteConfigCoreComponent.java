/*
 * Builds the object graph behind RemoteConfigClientImpl.Factory from an application component and
 * a network component. The Builder requires both components before build. The component then wires
 * a ConfigurationStore, an AccountManager and a ConfigurationFetcher from their getters each time
 * a factory is requested. Nothing is cached: every factory call creates fresh objects, though
 * every store reads the same preferences file.
 */
package com.amazon.tv.remoteconfig;

import static dagger.internal.Preconditions.checkNotNull;

import android.content.Context;

import com.amazon.tv.remoteconfig.dagger.ApplicationComponent;
import com.amazon.tv.remoteconfig.network.AccountManager;
import com.amazon.tv.remoteconfig.network.NetworkComponent;

public final class DaggerRemoteConfigCoreComponent implements RemoteConfigCoreComponent {
  private NetworkComponent networkComponent;
  private ApplicationComponent applicationComponent;
  private RemoteConfigCoreModule remoteConfigCoreModule;

  private DaggerRemoteConfigCoreComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Only copies the builder's references; no objects are created until a factory is requested.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.networkComponent = builder.networkComponent;
    this.applicationComponent = builder.applicationComponent;
    this.remoteConfigCoreModule = builder.remoteConfigCoreModule;
  }

  /**
   * Each call makes a new ConfigurationStore, but all of them wrap the private
   * REMOTECONFIG_SHARED_PREFS file, so data written through one is visible through the others.
   */
  private ConfigurationStore getConfigurationStore() {
    return new ConfigurationStore(
        checkNotNull(
            checkNotNull(
                    applicationComponent.getApplicationContext(),
                    "Cannot return null from a non-@Nullable component method")
                .getSharedPreferences("REMOTECONFIG_SHARED_PREFS", Context.MODE_PRIVATE),
            "Cannot return null from a non-@Nullable @Provides method"));
  }

  /**
   * RemoteConfigManager calls this once per client request, so each client gets its own factory,
   * fetcher and AccountManager. The factory and the fetcher hold separate store objects over the
   * same file. A null from any component getter throws NullPointerException with the given
   * message.
   */
  @Override
  public final RemoteConfigClientImpl.Factory geRemoteConfigClientImplFactory() {
    return checkNotNull(
        new RemoteConfigClientImpl.Factory(
                getConfigurationStore(),
                new ConfigurationFetcher(
                    getConfigurationStore(),
                    new AccountManager(
                        checkNotNull(
                            networkComponent.getAccountManager(),
                            "Cannot return null from a non-@Nullable component method"),
                        checkNotNull(
                            networkComponent.getTokenManagement(),
                            "Cannot return null from a non-@Nullable component method"),
                        checkNotNull(
                            networkComponent.getCustomerAttributeStore(),
                            "Cannot return null from a non-@Nullable component method"),
                        checkNotNull(
                            applicationComponent.getPackageName(),
                            "Cannot return null from a non-@Nullable component method")),
                    checkNotNull(
                        networkComponent.getRetrofit(),
                        "Cannot return null from a non-@Nullable component method"),
                    checkNotNull(
                        applicationComponent.getApplicationContext(),
                        "Cannot return null from a non-@Nullable component method"),
                    checkNotNull(
                        applicationComponent.getMainHandler(),
                        "Cannot return null from a non-@Nullable component method"))),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static final class Builder {
    RemoteConfigCoreModule remoteConfigCoreModule;

    NetworkComponent networkComponent;

    ApplicationComponent applicationComponent;

    private Builder() {}

    /**
     * A missing module is replaced by a default instance. A missing application or network
     * component throws IllegalStateException naming the component type.
     */
    public RemoteConfigCoreComponent build() {
      if (remoteConfigCoreModule == null) {
        this.remoteConfigCoreModule = new RemoteConfigCoreModule();
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(
            ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      if (networkComponent == null) {
        throw new IllegalStateException(NetworkComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerRemoteConfigCoreComponent(this);
    }

    /**
     * Each setter rejects null immediately and returns the builder for chaining.
     */
    public Builder remoteConfigCoreModule(RemoteConfigCoreModule remoteConfigCoreModule) {
      this.remoteConfigCoreModule = checkNotNull(remoteConfigCoreModule);
      return this;
    }

    public Builder networkComponent(NetworkComponent networkComponent) {
      this.networkComponent = checkNotNull(networkComponent);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = checkNotNull(applicationComponent);
      return this;
    }
  }
}
