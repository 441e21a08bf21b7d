/*
 * Supplies the settings remote config to BaseConfigProvider. The constructor passes up the two
 * config identifiers and the version key, isEnabled always reports true, and the fallback is a
 * Config built with no fields set. Each sync stage (fetch start, modified, unmodified and failure)
 * records one counter through recordCounterMetricForArcus, either before or after handing off to
 * the base class. A successful sync first sets a shared-preferences flag and then passes the
 * config on. processConfig starts the card push service only when the config carries a manage
 * contracts value.
 */
package com.amazon.tv.settings.v2.remoteconfig;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazonaws.mobileconnectors.remoteconfiguration.internal.ConfigurationImpl;

import java.util.Collections;
import java.util.List;

/**
 * This class takes care of the different config attributes coming from the FTV Settings backend.
 * This is driven by the arcus appId and profileId mentioned here.
 *
 * In case a new config attribute needs to be added. Append/Remove/Alter attributes in {@link com.amazon.tv.settings.v2.remoteconfig.Config}
 */
public final class SettingsConfigProvider extends BaseConfigProvider<Config> {

    public static final String TAG = Utils.getSafeTag(SettingsConfigProvider.class.getSimpleName());
    /**
     * Passed unchanged to the base class constructor; the base class and ArcusConfigParams decide
     * what each of the three values selects.
     */
    public static final ArcusConfigParams SETTINGS_ARCUS_PARAMS = new ArcusConfigParams(
            "arn:aws:remote-config:us-west-2:000000000000:appConfig:settings-config-a",
            "arn:aws:remote-config:us-west-2:000000000000:appConfig:settings-config-b",
            "settingsRemoteConfigVersion");

    public SettingsConfigProvider(final Context context) {
        super(context, Config.class, SETTINGS_ARCUS_PARAMS);

    }

    @Override
    public boolean isEnabled(final Context context) {
        // Returns true for any context; unlike the search and subscription providers, no weblab
        // treatment is checked.
        return true;
    }

    @Override
    public Config getDefaultConfig() {
        // Built with nothing set, so every field keeps whatever default the Config builder
        // defines.
        return Config.builder().build();
    }

    @Override
    public void fetchConfig(final ConfigFetchCallbackAdapter callback) {
        super.fetchConfig(callback);
        // Counted only after super.fetchConfig returns, so if the base fetch throws, no
        // ConfigSyncCount is recorded.
        recordCounterMetricForArcus("ConfigSyncCount");
    }

    @Override
    public void onConfigurationModified(final ConfigurationImpl configuration) {
        // Recorded before delegating, so the count is kept even if the base handling throws.
        recordCounterMetricForArcus("ConfigSyncSuccess_ModifiedConfig");
        super.onConfigurationModified(configuration);
    }

    @Override
    public void onConfigurationUnmodified(final ConfigurationImpl configuration) {
        recordCounterMetricForArcus("ConfigSyncSuccess_UnModifiedConfig");
        super.onConfigurationUnmodified(configuration);
    }

    @Override
    public void handleConfigSyncSuccess(final Config config) {
        // Enable config reload on account state change
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putBoolean("arcusConfigSyncOnAccountChange", true).apply();
        // The flag is written with apply(), which updates the in-memory preferences at once and
        // writes to disk asynchronously, before the base class sees the config.
        super.handleConfigSyncSuccess(config);
    }

    @Override
    public void handleConfigSyncFailure(final FailureReason failureReason) {
        String arcusSyncCounterKey;
        // Each known FailureReason gets its own counter value; for example, THROTTLING records
        // ConfigSyncThrottled. Any other reason is logged through Log.wtf and counted as
        // ConfigSyncUnknownError.
        switch(failureReason) {
            case PARSE_EXCEPTION:
                arcusSyncCounterKey = "ConfigReturnedAsNull";
                break;
            case SYNC_FAILURE:
                arcusSyncCounterKey = "ConfigSyncFailed";
                break;
            case THROTTLING:
                arcusSyncCounterKey = "ConfigSyncThrottled";
                break;
            default:
                Log.wtf(TAG, "Unknown failure reason when syncing with arcus");
                arcusSyncCounterKey = "ConfigSyncUnknownError";
                break;
        }

        // Recorded before delegating, whichever branch chose the key.
        recordCounterMetricForArcus(arcusSyncCounterKey);

        super.handleConfigSyncFailure(failureReason);
    }

    @Override
    public void processConfig(Config u) {
        Config config = u;
        // Only a non-null manage contracts value triggers the card refresh; no other Config field
        // is acted on here.
        if (config.getManageContracts() != null) {
            Log.i(TAG, "manage contracts config available; refreshing setting cards");
            Utils.startCardPushService(mContext);
        }
    }

    /**
     * Records a counter metric for the arcus config fetcher.
     *
     * @param counterName is a String value that denotes the counter dimension.
     */
    private void recordCounterMetricForArcus(final String counterName) {
        // A single dimension pair keyed configFetcherKey carries the passed name, so fetchConfig
        // produces configFetcherKey=ConfigSyncCount under the configFetcherCounter metric.
        final List<Pair<String, String>> dimensions = Collections
                .singletonList(Pair.create(
                        "configFetcherKey",
                        counterName));

        MinervaMetricHelper.recordCounterMetrics(mContext,
                "SETTINGS_METRICS_GROUP_ID",
                "SETTINGS_METRICS_SCHEMA_ID",
                "configFetcherCounter",
                dimensions);
    }
}
