/*
 * Resolves the cache-clearing configuration and delivers it to the finish callback. When no synced
 * JSON was passed in, it opens the configuration that RemoteConfigurationManager stores for the
 * current identifier, seeded with the default configuration. The nested ClearCacheConfiguration
 * object is then mapped onto the model class with Gson. Each path ends by calling onFinish, where
 * null means no usable configuration was found.
 */
package com.amazon.storage.dynamicoffload;

import android.content.Context;
import android.util.Log;

import com.amazon.storage.dynamicoffload.metrics.MetricsReporterClearCache;
import com.amazon.storage.dynamicoffload.model.ClearCacheConfiguration;
import com.amazon.storage.dynamicoffload.service.ClearCacheSyncFinishCallback;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ClearCacheConfigReadTask implements Runnable {
    public final ClearCacheRemoteConfig config;
    public final JSONObject jsonRemoteObject;
    public final Context context;
    public final JSONObject defaultConfigObject;
    public final SyncFinishCallback syncFinishCallback;

    public ClearCacheConfigReadTask(ClearCacheRemoteConfig config, JSONObject jsonRemoteObject, Context context,
            JSONObject defaultConfigObject, SyncFinishCallback syncFinishCallback) {
        this.config = config;
        this.jsonRemoteObject = jsonRemoteObject;
        this.context = context;
        this.defaultConfigObject = defaultConfigObject;
        this.syncFinishCallback = syncFinishCallback;
    }

    @Override
    public void run() {
        JSONObject remoteConfig = this.jsonRemoteObject;
        // Fall back to the locally cached configuration when no synced one is available
        if (remoteConfig == null) {
            try {
                // Any failure while building or opening the manager ends the task with a null
                // result, because there is nothing left to parse.
                RemoteConfigurationManager.Builder builder = new RemoteConfigurationManager.Builder(this.context, ClearCacheRemoteConfig.getArcusConfigID());
                builder.withDefaultConfiguration(this.defaultConfigObject);
                remoteConfig = builder.createOrGet().openConfiguration().getAsJsonObject();
            } catch (Exception exception) {
                Log.wtf(ClearCacheRemoteConfig.TAG, "Exception in getting remote config manager",
                    exception);
                ((ClearCacheSyncFinishCallback) this.syncFinishCallback).onFinish(null);
                return;
            }
        }
        try {
            // JSON that lacks the ClearCacheConfiguration key throws JSONException here. For
            // example, a synced object that holds only other keys ends in the error branch, not in
            // an empty configuration.
            String clearCacheConfiguration = remoteConfig.getJSONObject("ClearCacheConfiguration").toString();
            ((ClearCacheSyncFinishCallback) this.syncFinishCallback).onFinish((new Gson())
                    .fromJson(clearCacheConfiguration, ClearCacheConfiguration.class));
        } catch (JSONException | JsonSyntaxException exception) {
            // Read errors count a ClearCacheConfigReadError metric before reporting null, so
            // malformed configurations can be told apart from sync failures.
            MetricsReporterClearCache.logCounterMetric(1L,
                this.context, "ClearCacheConfigReadError");
            Log.wtf(ClearCacheRemoteConfig.TAG, "Error in reading cached config", exception);
            ((ClearCacheSyncFinishCallback) this.syncFinishCallback).onFinish(null);
        }
    }
}
