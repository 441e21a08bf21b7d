package com.amazon.tv.settings.v2.search.index;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import androidx.sqlite.db.SimpleSQLiteQuery;

import com.amazon.tv.settings.v2.search.models.DefaultSearchHint;
import com.amazon.tv.settings.v2.search.models.SettingsSearchConfig;
import com.amazon.tv.settings.v2.util.FileUtils;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.RemoteConfigArcusUtils;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Retrieves the latest settings search config from Arcus and also assists in
 * fetching the latest config file from Arcus
 */
public class ArcusSettingsSearchConfigProvider
    implements SettingsSearchConfigProvider, ConfigurationSyncCallback {

  private static final String TAG = Utils.getSafeTag("ArcusSettingsSearchConfigProvider");
  private final Context mContext;
  private final RemoteConfigurationManager mRemoteConfigManager;
  private RemoteConfigArcusUtils.ConfigFetchCallback<SettingsSearchConfig> mCallback;
  private final ObjectMapper mObjectMapper;

  public ArcusSettingsSearchConfigProvider(Context context,
      RemoteConfigurationManager remoteConfigurationManager) {
    mContext = context;
    mRemoteConfigManager = remoteConfigurationManager;
    mObjectMapper = new ObjectMapper();
    mObjectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  /**
   * @param context acts as context for reading local json from raw
   * @return Returns no-op config if there is a parsing exception,
   * otherwise returns local json file from raw
   */
  public static JSONObject getDefaultConfig(Context context) {
    JSONObject jsonObject;
    try {
      Log.i(TAG, "reading default config from local json");
      String indexablePackages = FileUtils.readJSONFromRaw(context);
      jsonObject = new JSONObject(indexablePackages);
    } catch (JSONException e) {
      Log.wtf(TAG, "Invalid default indexable packages json, returning no-op config");
      jsonObject = new JSONObject();
    }
    return jsonObject;
  }

  /**
   * This method writes the metrics in case of unsuccessful sync with Arcus and also fires the
   * callback indicating that Arcus sync has failed.
   */
  private void handleConfigSyncFailure(String reason) {
    MinervaMetricHelper.recordCounterMetrics(mContext, "rk4m0rfq",
        "xhga/2/02330460", "arcusSyncMetricValue", Collections.singletonList(
            Pair.create("arcusSyncMetricKey", reason)));
    if (mCallback != null) {
        mCallback.onFailure();
    }
  }

  /**
   * Method that is called to fetch the latest config from Arcus.
   * If callback object is not null and or syncing from Arcus is successful,
   * the onSuccess() of callback is called. Otherwise it
   * will call onFailure() of the provided callback.
   */
  public void fetchLatestConfiguration(
      final RemoteConfigArcusUtils.ConfigFetchCallback<SettingsSearchConfig> callback) {
    this.mCallback = callback;
    mRemoteConfigManager.sync(this);
    Log.i(TAG, "Syncing latest configuration from arcus.");
    MinervaMetricHelper.recordCounterMetrics(mContext, "rk4m0rfq",
        "xhga/2/02330460", "arcusSyncMetricValue", Collections.singletonList(
            Pair.create("arcusSyncMetricKey", "SearchArcusSyncCount")));
  }

  /**
   * This method fetches the config from Arcus if possible, else it returns the default config
   * present in file.
   *
   * @return Returns latest SettingsSearchConfig object that is fetched from Arcus,
   * if the config from Arcus can't be processed, returns default SettingsSearchConfig object
   */
  @SneakyThrows
  @Override
  public SettingsSearchConfig  getConfig() {
    Configuration settingsConfiguration = mRemoteConfigManager.openConfiguration();
    SettingsSearchConfig searchConfig = new SettingsSearchConfig();
    JSONObject defaultConfig;
    try {
      searchConfig = mObjectMapper
          .readValue(settingsConfiguration.getAsJsonString(), SettingsSearchConfig.class);
    } catch (JsonProcessingException e) {
      //Falling back to local json config file
      Log.wtf(TAG,
          "Error processing indexable package list from Arcus, returning default config");
      defaultConfig = getDefaultConfig(mContext);
      searchConfig = mObjectMapper
          .readValue(defaultConfig.toString(), SettingsSearchConfig.class);
    }
    return searchConfig;

  }

  /**
   * This method fetches the default search hints list config from Arcus if possible, else it returns the
   * default search hints list config present in file.
   *
   * @return Returns default hints list object that is fetched from Arcus,
   * if the config from Arcus can't be processed, returns default default hints list object
   */
  @SneakyThrows
  public List<DefaultSearchHint> getDefaultSearchHintsList() {
    Configuration settingsConfiguration = mRemoteConfigManager.openConfiguration();
    SettingsSearchConfig searchConfig = new SettingsSearchConfig();
    JSONObject defaultConfig;

    try {
      searchConfig = mObjectMapper
          .readValue(settingsConfiguration.getAsJsonString(), SettingsSearchConfig.class);
      Log.d(TAG, "Using arcus search hints list");
    } catch (JsonProcessingException e) {
      //Falling back to local json config file
      Log.wtf(TAG,
          "Error processing default search hints list from Arcus, returning default config");
      defaultConfig = getDefaultConfig(mContext);
      searchConfig = mObjectMapper
          .readValue(defaultConfig.toString(), SettingsSearchConfig.class);
    }

    return searchConfig.getDefaultSearchHintsList();

  }

  /**
   * Raise success callback if there is a successful fetch of configuration from Arcus.
   *
   * The fetched configuration contains the updated/latest version of settings config file.
   */
  @Override
  public void onConfigurationModified(Configuration arcusConfiguration) {

    Log.d(TAG, "Arcus config modified");
    if (mCallback != null) {
      try {
        MinervaMetricHelper
            .recordCounterMetrics(mContext,
                "rk4m0rfq",
                "xhga/2/02330460",
                "arcusSyncMetricValue", Collections.singletonList(
                    Pair.create("arcusSyncMetricKey",
                        "SearchArcusConfigModified")));
        SettingsSearchConfig searchConfig =
            mObjectMapper.readValue(arcusConfiguration.getAsJsonString(), SettingsSearchConfig.class);
        mCallback.onSuccess(searchConfig);
      } catch (JsonProcessingException e) {
        Log.e(TAG, "Modified Arcus config has improper format", e);
        handleConfigSyncFailure("SearchArcusConfigParseError");
      }
    }
  }

  /**
   * This method is called when a configuration is fetched from Arcus but the configuration
   * identifier of the fetched configuration is the same as that previously synced config.
   */
  @Override
  public void onConfigurationUnmodified(Configuration arcusConfiguration) {

    Log.d(TAG, "Arcus config unmodified");
    MinervaMetricHelper.recordCounterMetrics(mContext, "rk4m0rfq",
        "xhga/2/02330460", "arcusSyncMetricValue", Collections.singletonList(
            Pair.create("arcusSyncMetricKey", "SearchArcusConfigNotModified")));
  }

  /**
   * This method is called when the sync call fails with an exception.
   */

  @Override
  public void onFailure(Exception exception) {

    Log.e(TAG, "Search Index data sync failed with exception: ", exception);
    handleConfigSyncFailure("SearchArcusSyncFailure");
  }

  /**
   * This method is called when the sync from arcus has been throttled.
   */

  @Override
  public void onThrottle(long l) {

    Log.e(TAG, "Search Index data sync failed due to Arcus throttling!");
    handleConfigSyncFailure("SearchArcusSyncThrottle");
  }

}
