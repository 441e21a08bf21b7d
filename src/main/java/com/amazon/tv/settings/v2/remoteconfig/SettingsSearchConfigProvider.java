/*
 * Supplies the search configuration to BaseConfigProvider. Parsing remote JSON, parsing the
 * default JSON and converting a config back to JSONObject all go through one Gson setup that
 * registers a custom adapter for SearchIndexPackageInfo. Enablement comes from a weblab treatment,
 * and an exception during that check is counted as a weblab failure and treated as disabled. A
 * remote payload with bad syntax, or an unparsable default file, falls back to a builder-default
 * config. Each config handed to processConfig starts the search indexing workers, and each sync
 * stage records one search counter metric.
 */
package com.amazon.tv.settings.v2.remoteconfig;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.settings.v2.search.index.IndexRequest;
import com.amazon.tv.settings.v2.search.index.SearchIndexingDataWorkersManager;
import com.amazon.tv.settings.v2.search.models.IndexAction;
import com.amazon.tv.settings.v2.search.models.SearchPackageIndex$SearchIndexPackageInfo;
import com.amazon.tv.settings.v2.search.models.SearchPackageIndex$SearchIndexPackageInfoAdapter;
import com.amazon.tv.settings.v2.search.models.SettingsSearchConfig;
import com.amazon.tv.settings.v2.util.FileUtils;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settings.v2.weblab.WeblabManager;
import com.amazonaws.mobileconnectors.remoteconfiguration.internal.ConfigurationImpl;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class responsible for fetching Search configuration from arcus
 */
public final class SettingsSearchConfigProvider extends BaseConfigProvider {

    /**
     * Passed unchanged to the base class constructor together with SettingsSearchConfig as the
     * config class.
     */
    public static final ArcusConfigParams SEARCH_ARCUS_PARAMS = new ArcusConfigParams(
            "arn:aws:remote-config:us-west-2:000000000000:appConfig:search-config-a",
            "arn:aws:remote-config:us-west-2:000000000000:appConfig:search-config-b",
            "searchRemoteConfigVersion");

    public static final String TAG = Utils.getSafeTag(SettingsSearchConfigProvider
            .class.getSimpleName());

    /**
     * Creates the remote config provider.
     *
     * @param context is instance of {@link Context}
     */
    public SettingsSearchConfigProvider(final Context context) {
        super(context, SettingsSearchConfig.class, SEARCH_ARCUS_PARAMS);
    }

    /**
     * register custom deserializer/serializer for {@link SearchPackageIndex$SearchIndexPackageInfo}
     */
    public static Gson getGsonParser() {
        // A new adapter and Gson instance are built on every call, so no parser state is shared
        // between callers.
        SearchPackageIndex$SearchIndexPackageInfoAdapter adapter = new SearchPackageIndex$SearchIndexPackageInfoAdapter();

        return new GsonBuilder().registerTypeAdapter(SearchPackageIndex$SearchIndexPackageInfo.class, adapter)
                .create();
    }

    @Override
    public JSONObject convertToJsonObject(Object u) {
        try {
            // Serializes with the same adapter used for parsing, so SearchIndexPackageInfo
            // round-trips the same way. If org.json rejects the text, an empty JSONObject is
            // returned instead of throwing.
            return new JSONObject(getGsonParser().toJson(u));
        } catch (JSONException e) {
            Log.e(TAG, "Error converting config to JSONObject", e);
            return new JSONObject();
        }
    }

    @Override
    public boolean isEnabled(final Context context) {
        // Starts false, so a null manager or any treatment other than T1 both yield false.
        boolean enabled = false;

        try {
            WeblabManager
                    wlm = WeblabManager.getInstance(context);

            // The assignment inside the condition stores whether the treatment equals T1. The &&
            // short-circuit keeps a null manager from being dereferenced. A null treatment string
            // would throw NullPointerException, which the catch below turns into a false result
            // plus a failure metric.
            if ((wlm != null) && ((enabled = wlm.getTreatmentAndRecordTrigger(
                    "FTV_SETTINGS_SEARCH_RELEASE_V2_1256578").equals("T1")))) {
                enabled = true;
            } else if (wlm == null) {
                Log.e(Utils.TAG, "Could not get weblab state for settings search");
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error while checking weblab treatment", ex);

            // Uses the context argument rather than mContext, with the same group, schema and
            // metric name as recordCounterMetricForArcus and the dimension value
            // SearchArcusWeblabFailure.
            MinervaMetricHelper.recordCounterMetrics(context, "SEARCH_METRICS_GROUP_ID", "SEARCH_METRICS_SCHEMA_ID",
                    "arcusSyncMetricValue",
                    Collections.singletonList(Pair.create("arcusSyncMetricKey", "SearchArcusWeblabFailure")));
            return false;
        }

        return enabled;
    }

    @Override
    public SettingsSearchConfig getDefaultConfig() {
        SettingsSearchConfig defaultConfig;
        try {
            // Only JsonParseException, which includes JsonSyntaxException, is caught; any other
            // exception from reading or parsing reaches the caller.
            String defaultConfigJson = FileUtils.readJSONFromRaw(mContext);
            defaultConfig = getGsonParser().fromJson(defaultConfigJson, SettingsSearchConfig.class);
        }
        catch (JsonParseException e) {
            Log.e(TAG, "Error creating default config", e);
            // The fallback takes every SettingsSearchConfig builder default.
            defaultConfig = SettingsSearchConfig.builder().build();
        }
        return defaultConfig;
    }

    @Override
    public Object parseConfiguration(ConfigurationImpl configuration) {
        SettingsSearchConfig config;

        try {
            Log.d(TAG, "Parsing configuration for " + getConfigName() + ": " + configuration.json );
            Gson gson = getGsonParser();
            // mConfigClass is the SettingsSearchConfig.class given in the constructor, so the cast
            // matches the parsed type.
            config = (SettingsSearchConfig) gson.fromJson(configuration.json, mConfigClass);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "Unable to deserialize configuration for " +
                    getConfigName(), e);

            // Only syntax errors fall back here. The fallback parses the default JSON again, and a
            // failure there is absorbed inside getDefaultConfig.
            config = getDefaultConfig();
        }
        return config;
    }

    @Override
    public void processConfig(Object u) {
        SettingsSearchConfig config = (SettingsSearchConfig) u;

        // The config's contents are not examined; every processed config requests indexing with
        // the INDEX_ALL_INTENT_ACTION_FOR_ARCUS_CONFIG_CHANGE action.
        SearchIndexingDataWorkersManager
                .getInstance(mContext)
                .startDataIndexingWorkers(IndexRequest.builder()
                        .indexAction(IndexAction.INDEX_ALL_INTENT_ACTION_FOR_ARCUS_CONFIG_CHANGE)
                        .build());
    }

    @Override
    public void fetchConfig(final ConfigFetchCallbackAdapter callback) {
        super.fetchConfig(callback);
        // Counted only after super.fetchConfig returns without throwing.
        recordCounterMetricForArcus("SearchArcusSyncCount");
    }

    @Override
    public void onConfigurationModified(final ConfigurationImpl configuration) {
        recordCounterMetricForArcus("SearchArcusConfigModified");
        super.onConfigurationModified(configuration);
    }

    @Override
    public void onConfigurationUnmodified(final ConfigurationImpl configuration) {
        recordCounterMetricForArcus("SearchArcusConfigNotModified");
        super.onConfigurationUnmodified(configuration);
    }

    @Override
    public void handleConfigSyncFailure(final FailureReason failureReason) {
        String counterMetricKey;

        // For example, PARSE_EXCEPTION records SearchArcusConfigParseError; an unrecognised reason
        // is logged with Log.wtf and counted as SearchArcusUnknownFailure.
        switch (failureReason) {
            case PARSE_EXCEPTION:
                counterMetricKey = "SearchArcusConfigParseError";
                break;
            case SYNC_FAILURE:
                counterMetricKey = "SearchArcusSyncFailure";
                break;
            case THROTTLING:
                counterMetricKey = "SearchArcusSyncThrottle";
                break;
            default:
                Log.wtf(TAG, "Unknown failure reason when syncing with arcus");
                counterMetricKey = "SearchArcusUnknownFailure";
                break;
        }

        recordCounterMetricForArcus(counterMetricKey);
        super.handleConfigSyncFailure(failureReason);
    }

    private void recordCounterMetricForArcus(final String counterMetricValue) {
        // One dimension keyed arcusSyncMetricKey carries the value, for example
        // arcusSyncMetricKey=SearchArcusSyncCount under the arcusSyncMetricValue metric.
        final List<Pair<String, String>> dimensions = Collections
                .singletonList(Pair.create("arcusSyncMetricKey",
                        counterMetricValue));

        MinervaMetricHelper.recordCounterMetrics(mContext, "SEARCH_METRICS_GROUP_ID", "SEARCH_METRICS_SCHEMA_ID",
                "arcusSyncMetricValue", dimensions);
    }
}
