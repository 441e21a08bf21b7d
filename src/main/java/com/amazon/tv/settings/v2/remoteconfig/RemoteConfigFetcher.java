/*
 * Syncs a settings configuration through a remote configuration manager and turns its JSON into a
 * Config with Gson. The constructor serializes a default-built Config and passes it as the default
 * JSON when obtaining the manager. fetchLatestConfiguration stores the caller's callback and
 * starts an asynchronous sync. The manager then calls one of four methods here: a modified or an
 * unmodified result goes to handleConfigSyncSuccess, which sets a preference flag and hands the
 * parsed Config to the stored callback, while a failure or a throttle calls the callback's
 * onFailure. Each outcome records a counter metric with its own key, and getConfiguration reads
 * the stored configuration synchronously.
 */
package com.amazon.tv.settings.v2.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.RemoteConfigArcusUtils;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;
import com.amazonaws.mobileconnectors.remoteconfiguration.internal.ConfigurationImpl;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asynchronously fetches the settings config
 * file fom Arcus. Uses {@link RemoteConfigArcusUtils#SETTINGS_ARCUS_PARAMS}
 * as the parameters when creating the remoteConfigurationManager.
 */
public final class RemoteConfigFetcher implements ConfigurationSyncCallback {
    public static final String TAG = Utils.getSafeTag("RemoteConfigFetcher");
    /**
     * Replaced by each fetchLatestConfiguration call; the sync methods read whatever callback is
     * stored at the moment they run.
     */
    public RemoteConfigArcusUtils.ConfigFetchCallback<Config> mCallback;
    public final RemoteConfigurationManager mRemoteConfigurationManager;
    public final SharedPreferences mPrefs;
    public final Context mContext;

    public RemoteConfigFetcher(final Context context) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        mContext = context;
        Gson gson = new Gson();
        // The default Config is serialized and then parsed into a JSONObject, the form the manager
        // factory takes; if that parse fails, null is passed as the default.
        String configJson = gson.toJson(Config.builder().build());
        JSONObject defaultConfig;
        try {
            defaultConfig = new JSONObject(configJson);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to convert json string to json object; returning null", e);
            defaultConfig = null;
        }
        mRemoteConfigurationManager =
                RemoteConfigArcusUtils.createOrGetRemoteConfigurationManager(context,
                        defaultConfig, RemoteConfigArcusUtils.SETTINGS_ARCUS_PARAMS);
        mPrefs = prefs;
    }

    public final void fetchLatestConfiguration(final RemoteConfigArcusUtils.ConfigFetchCallback callback) {
        this.mCallback = callback;
        // The sync reports back through this object's callback methods, so the callback is stored
        // before the sync starts.
        mRemoteConfigurationManager.sync(this);
        Log.i(TAG, "Syncing latest configuration from arcus.");
        MinervaMetricHelper.recordCounterMetrics(mContext, "wu7pnosr",
                "9nph/2/02330400", "configFetcherCounter", Collections.singletonList(
                        Pair.create("configFetcherKey", "ConfigSyncCount")));
    }

    public final Config getConfiguration() {
        // Reads the configuration the manager currently holds, without starting a sync.
        ConfigurationImpl configuration = mRemoteConfigurationManager.openConfiguration();
        try {
            Gson gson = new Gson();
            return gson.fromJson(configuration.json, Config.class);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "Unable to deserialize to POJO", e);
            MinervaMetricHelper.recordCounterMetrics(mContext, "wu7pnosr",
                    "9nph/2/02330400", "configFetcherCounter", Collections.singletonList(
                            Pair.create("configFetcherKey", "ConfigReturnedAsNull")));
            // Callers get null when the stored JSON cannot be deserialized into Config.
            return null;
        }
    }

    public final void handleConfigSyncSuccess(final ConfigurationImpl syncedConfiguration) {
        Log.i(TAG, "Arcus successfully synced config, Configuration = "
                + (syncedConfiguration.json.replaceAll("\n",
                "")));
        // Written on every successful sync, whether or not the configuration changed, and even
        // when no callback is set.
        mPrefs.edit().putBoolean("arcusConfigSyncOnAccountChange", true)
                .apply();
        if (mCallback != null) {
            Gson gson = new Gson();
            mCallback.onSuccess(gson.fromJson(syncedConfiguration.json, Config.class));
        }
    }

    /**
     * This method is called when there is a successful fetch of configuration from Arcus.
     * The fetched configuration contains the updated/latest version of settings config file.
     */
    @Override
    public final void onConfigurationModified(final ConfigurationImpl syncedConfiguration) {
        Log.i(TAG, "Synced configuration from arcus obtained as modified.");
        MinervaMetricHelper.recordCounterMetrics(mContext, "wu7pnosr",
                "9nph/2/02330400", "configFetcherCounter", Collections.singletonList(
                        Pair.create("configFetcherKey", "ConfigSyncSuccess_ModifiedConfig")));
        // The modified and unmodified paths share handleConfigSyncSuccess and differ only in their
        // log line and metric key.
        handleConfigSyncSuccess(syncedConfiguration);
    }

    /**
     * This method is called when a configuration is fetched from Arcus but the configuration
     * identifier of the fetched configuration is the same as that previously synced config.
     */
    @Override
    public final void onConfigurationUnmodified(final ConfigurationImpl configuration) {
        Log.i(TAG, "Synced configuration from arcus obtained as unmodified.");
        MinervaMetricHelper.recordCounterMetrics(mContext, "wu7pnosr",
                "9nph/2/02330400", "configFetcherCounter", Collections.singletonList(
                        Pair.create("configFetcherKey", "ConfigSyncSuccess_UnModifiedConfig")));
        // An unchanged configuration is still parsed and delivered to the callback as a success.
        handleConfigSyncSuccess(configuration);
    }

    /* This method is called when the sync call fails with an exception.
     */

    @Override
    public final void onFailure(final Exception exception) {
        Log.e(TAG, "Arcus Config Sync failed.", exception);
        MinervaMetricHelper.recordCounterMetrics(mContext, "wu7pnosr",
                "9nph/2/02330400", "configFetcherCounter", Collections.singletonList(
                        Pair.create("configFetcherKey", "ConfigSyncFailed")));
        if (mCallback != null) {
            // Both a failure and a throttle reach the caller as a bare onFailure, with no
            // exception or reason attached.
            mCallback.onFailure();
        }
    }

    /* This method is called when the sync from arcus has been throttled.
     */

    @Override
    public final void onThrottle(final long waitPeriodMillis) {
        // The wait period is only logged; it is not passed to the callback or used to schedule a
        // retry.
        Log.i(TAG, "Arcus Config Sync throttled, waitPeriod (ms) = " + waitPeriodMillis);
        MinervaMetricHelper.recordCounterMetrics(mContext, "wu7pnosr",
                "9nph/2/02330400", "configFetcherCounter", Collections.singletonList(
                        Pair.create("configFetcherKey", "ConfigSyncThrottled")));
        if (mCallback != null) {
            mCallback.onFailure();
        }
    }
}
