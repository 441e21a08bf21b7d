/*
 * Turns the privacy JSON into a PrivacySettingsModel by filling a builder key by key and leaving
 * absent keys at their defaults. Any JSON error returns null instead of a partial model, and the
 * service then drops the request.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/** Parser methods to decode PrivacySetting Json string. */
public class PrivacySettingsParser {

  /**
   * -1 marks a state that the JSON did not include.
   */
  public static int UNKNOWN_STATE_VALUE = -1;
  public static int STATE_VALUE_DISABLED = 0;
  public static int STATE_VALUE_ENABLED = 1;

  public static final String TAG = Utils.getSafeTag(PrivacySettingsParser.class.getSimpleName());

  /** Parses Privacy Settings Json string and returns Privacy Setting model object. */
  public static PrivacySettingsModel from(String privacySettingsExtra) {
    PrivacySettingsModel.Builder builder = new PrivacySettingsModel.Builder();
    try {
      JSONObject settingsJson = new JSONObject(privacySettingsExtra);
      // Each key that is present must map to an object with a "value" field. For example,
      // {"appUsageData":{"value":0}} sets the app state to 0 and leaves the other states at -1 and
      // the id null.
      if (settingsJson.has("appUsageData")) {
        builder.mAppUsageSettingState =
            settingsJson
                .getJSONObject("appUsageData")
                .getInt("value");
      }
      if (settingsJson.has("deviceUsageData")) {
        builder.mDeviceUsageSettingState =
            settingsJson
                .getJSONObject("deviceUsageData")
                .getInt("value");
      }
      if (settingsJson.has("interestBasedAds")) {
        builder.mInterestBasedAdsState =
            settingsJson
                .getJSONObject("interestBasedAds")
                .getInt("value");
      }
      // An empty "value" string is kept as empty, and the service turns it into an id reset.
      if (settingsJson.has("advertisingId")) {
        // default value set to null
        builder.mAdvertisingId =
            settingsJson
                .getJSONObject("advertisingId")
                .getString("value");
      }

    } catch (JSONException ex) {
      // A present key whose object or value is missing or of the wrong type also ends up here, and
      // everything parsed so far is discarded.
      SLog.wtf(TAG, "Exception when trying to parse privacy settings extra.", ex);
      return null;
    }
    return new PrivacySettingsModel(builder.mDeviceUsageSettingState,
        builder.mAppUsageSettingState, builder.mInterestBasedAdsState, builder.mAdvertisingId,
        (byte) 0);
  }
}
