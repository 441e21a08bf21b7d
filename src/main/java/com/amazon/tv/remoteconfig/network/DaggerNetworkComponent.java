/*
 * Builds the network graph from an application component: identity-library objects made from its
 * context, and one Retrofit instance per region, each with its own OkHttpClient. Every such client
 * logs full bodies and runs HTTPRequestInterceptor, which adds an access token from its own
 * AccountManager. Nothing is cached, so each getter call makes new objects, and one getRetrofit
 * call builds three clients and three AccountManagers. The builder's applicationComponent must be
 * set before construction, because the getters call it.
 */
package com.amazon.tv.remoteconfig.network;

import android.content.Context;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.amazon.tv.remoteconfig.dagger.ApplicationComponent;
import com.google.common.collect.ImmutableMap;

import dagger.internal.Preconditions;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class DaggerNetworkComponent implements NetworkComponent {
  private ApplicationComponent applicationComponent;
  private NetworkModule networkModule;

  /**
   * The byte parameter only distinguishes this public constructor from the private one; its value
   * is ignored.
   */
  public DaggerNetworkComponent(Builder builder, byte unused) {
    this(builder);
  }

  private DaggerNetworkComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder((byte) 0);
  }

  private void initialize(final Builder builder) {
    this.applicationComponent = builder.applicationComponent;
    this.networkModule = builder.networkModule;
  }

  @Override
  public final MAPAccountManager getAccountManager() {
    // Fails with NullPointerException if the application component returns a null context, rather
    // than passing null into the library constructor.
    Context context = Preconditions.checkNotNull(
        applicationComponent.getApplicationContext(),
        "Cannot return null from a non-@Nullable component method");
    return Preconditions.checkNotNull(
        new MAPAccountManager(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public final TokenManagement getTokenManagement() {
    Context context = Preconditions.checkNotNull(
        applicationComponent.getApplicationContext(),
        "Cannot return null from a non-@Nullable component method");
    return Preconditions.checkNotNull(
        new TokenManagement(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public final CustomerAttributeStore getCustomerAttributeStore() {
    Context context = Preconditions.checkNotNull(
        applicationComponent.getApplicationContext(),
        "Cannot return null from a non-@Nullable component method");
    return Preconditions.checkNotNull(
        CustomerAttributeStore.getInstance(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Order matters: the logging interceptor is added first, so it logs the request before the token
   * header is added and never sees that header, but it does log the 400 response the token
   * interceptor may return.
   */
  private OkHttpClient getOkHttpClient() {
    // Each client gets its own AccountManager, built from fresh identity objects and the app's
    // package name, which scopes the token.
    AccountManager accountManager = new AccountManager(getAccountManager(),
        getTokenManagement(), getCustomerAttributeStore(),
        Preconditions.checkNotNull(
            applicationComponent.getPackageName(),
            "Cannot return null from a non-@Nullable component method"));
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .addInterceptor(new HTTPRequestInterceptor(accountManager));
    return Preconditions.checkNotNull(
        clientBuilder.build(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * AmazonMarketplace.getRegion returns one of these three keys for any PFM, so a lookup with its
   * result always finds an entry.
   */
  @Override
  public final Map<Region, Retrofit> getRetrofit() {
    Region region = Region.NA;
    OkHttpClient okHttpClient = getOkHttpClient();
    // Each Retrofit uses Gson for bodies and its own client; only the base URL differs between the
    // three.
    Retrofit retrofit = Preconditions.checkNotNull(
        new Retrofit.Builder()
            .baseUrl("https://remoteconfig-na.example")
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient)
            .build(),
        "Cannot return null from a non-@Nullable @Provides method");
    Region region2 = Region.EU;
    OkHttpClient okHttpClient2 = getOkHttpClient();
    Retrofit retrofit2 = Preconditions.checkNotNull(
        new Retrofit.Builder()
            .baseUrl("https://remoteconfig-eu.example")
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient2)
            .build(),
        "Cannot return null from a non-@Nullable @Provides method");
    Region region3 = Region.FE;
    OkHttpClient okHttpClient3 = getOkHttpClient();
    Retrofit retrofit3 = Preconditions.checkNotNull(
        new Retrofit.Builder()
            .baseUrl("https://remoteconfig-fe.example")
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient3)
            .build(),
        "Cannot return null from a non-@Nullable @Provides method");
    // ImmutableMap.of rejects duplicate keys, so the three regions must stay distinct.
    return ImmutableMap.of(region, retrofit, region2, retrofit2, region3, retrofit3);
  }

  /**
   * Fields are public and set directly by the caller, since the builder has no setter methods.
   */
  public static final class Builder {
    public ApplicationComponent applicationComponent;
    public NetworkModule networkModule;

    Builder(byte unused) {
      this();
    }

    private Builder() {}
  }
}
