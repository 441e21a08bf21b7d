/*
 * Fetches a client's configuration from a regional endpoint and reports the outcome to a sync
 * callback. fetchRemoteConfiguration checks connectivity first, then picks a region, merges the
 * caller's headers with two account headers into one JSON string, and enqueues a Retrofit call. On
 * a successful response the JSON body is written to the shared ConfigurationStore before success
 * is reported, so a reader notified of success already sees the new value. Each failure path ends
 * in an onRemoteConfigSyncFailure call carrying a status code.
 */
package com.amazon.tv.remoteconfig;

import static dagger.internal.Preconditions.checkNotNull;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;

import com.amazon.tv.remoteconfig.model.ClientConfigurationsAPI;
import com.amazon.tv.remoteconfig.network.AccountManager;
import com.amazon.tv.remoteconfig.network.AmazonMarketplace;
import com.amazon.tv.remoteconfig.network.HTTPStatusCode;
import com.amazon.tv.remoteconfig.network.Region;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import lombok.NonNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

class ConfigurationFetcher {

    static final String TAG = ConfigurationFetcher.class.getSimpleName();

    static final Gson GSON = new Gson();

    final ConfigurationStore configurationStore;
    /**
     * Keyed by region; every region a fetch can resolve to needs an entry here, because the
     * looked-up client is used directly.
     */
    final Map<Region, Retrofit> retrofitClients;
    final AccountManager accountManager;
    final Context context;
    /**
     * Used to post the offline failure, so that callback arrives asynchronously, as the network
     * outcomes do, rather than inside fetchRemoteConfiguration.
     */
    final Handler handler;

    ConfigurationFetcher(@NonNull ConfigurationStore configurationStore,
                         @NonNull AccountManager accountManager,
                         @NonNull Map<Region, Retrofit> retrofitClients,
                         @NonNull Context context,
                         @NonNull Handler handler) {
        this.configurationStore = checkNotNull(configurationStore, "configurationStore");
        this.retrofitClients = checkNotNull(retrofitClients, "retrofitClients");
        this.accountManager = accountManager;
        this.context = checkNotNull(context, "context");
        this.handler = checkNotNull(handler, "handler");
    }

    void fetchRemoteConfiguration(@NonNull final RemoteConfigClientParams remoteConfigClientParams,
                                  final RemoteConfigSyncCallback remoteConfigSyncCallback) {
        checkNotNull(remoteConfigClientParams, "remoteConfigClientParams");
        Log.i(TAG, "Trying to fetch remote configuration");
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Having no active network at all and having one that is not connected both fail fast with
        // NETWORK_ERROR, and no request is made.
        if (connectivityManager.getActiveNetworkInfo() == null
                || !connectivityManager.getActiveNetworkInfo().isConnected()) {
            Log.e(TAG, "Unable to connect to network");
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    remoteConfigSyncCallback.onRemoteConfigSyncFailure(HTTPStatusCode.NETWORK_ERROR);
                }
            });
            return;
        }
        String clientId = remoteConfigClientParams.clientId;
        // Without an explicit region, the account's marketplace decides which endpoint is used
        Region region = remoteConfigClientParams.region != null
                ? remoteConfigClientParams.region
                : AmazonMarketplace.getRegion(accountManager.getPFM());
        Map<String, String> clientHeaderParams = remoteConfigClientParams.clientHeaderParams;
        Map<String, String> headers;
        // The caller's map is copied, never mutated, and the two marketplace headers below
        // overwrite any caller entries with the same keys. For example, caller {"app":"x"} yields
        // app, x-marina-cor and x-marina-pfm in HashMap order.
        if (clientHeaderParams == null) {
            headers = new HashMap<>();
        } else {
            headers = new HashMap<>(clientHeaderParams);
        }
        String countryOfResidence = accountManager.getCustomerAttribute("COR");
        String preferredMarketplace = accountManager.getPFM();
        headers.put("x-marina-cor", countryOfResidence);
        headers.put("x-marina-pfm", preferredMarketplace);
        // All headers are serialized into a single JSON string and passed to getConfiguration as
        // one argument.
        String clientHeaders = GSON.toJson(headers);
        retrofitClients.get(region)
                .create(ClientConfigurationsAPI.class)
                .getConfiguration(clientId, clientHeaders)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public final void onResponse(@NonNull Call<JsonObject> call,
                                                 @NonNull Response<JsonObject> response) {
                        checkNotNull(call, "call");
                        checkNotNull(response, "response");
                        // Only responses that Retrofit's isSuccessful accepts (2xx) count as
                        // success. The body's JSON text replaces any earlier value stored for this
                        // clientId.
                        if (response.isSuccessful()) {
                            configurationStore.storeConfiguration(remoteConfigClientParams, response.body().toString());
                            remoteConfigSyncCallback.onRemoteConfigSyncSuccess();
                            return;
                        }
                        // Other statuses are mapped through HTTPStatusCode.fromInteger; for
                        // example, a 404 response passes 404 in.
                        remoteConfigSyncCallback.onRemoteConfigSyncFailure(HTTPStatusCode.fromInteger(response.code()));
                    }

                    @Override
                    public final void onFailure(@NonNull Call<JsonObject> call, @NonNull Throwable throwable) {
                        checkNotNull(call, "call");
                        checkNotNull(throwable, "throwable");
                        Log.e(TAG, "Sync failed due to exception", throwable);
                        // IOException covers transport problems such as timeouts or refused
                        // connections and becomes IO_ERROR; any other throwable is reported as
                        // INTERNAL_SERVER_ERROR.
                        if (throwable instanceof IOException) {
                            remoteConfigSyncCallback.onRemoteConfigSyncFailure(HTTPStatusCode.IO_ERROR);
                            return;
                        }
                        remoteConfigSyncCallback.onRemoteConfigSyncFailure(HTTPStatusCode.INTERNAL_SERVER_ERROR);
                    }
                });
    }

}
