/*
 * Applies privacy settings that arrive as a JSON string in an intent extra, on the worker thread
 * of an IntentService. onCreate caches the application context, the handler factory and the
 * advertising id manager, which onHandleIntent and updateSetting use later. onHandleIntent drops
 * the request on a null intent, a different action, a missing extra, an out-of-box boot after a
 * restore, or JSON that fails to parse. Otherwise it writes each known setting through its handler
 * and then resets or replaces the advertising id.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import amazon.app.ads.AdvertisingIdManager;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;

public class PrivacySettingChangeHandlerService extends IntentService {

  private static final String TAG =
      Utils.getSafeTag(PrivacySettingChangeHandlerService.class.getSimpleName());

  private AdvertisingIdManager mAdvertisingIdManager;
  private Context mContext;
  private SettingHandlerFactory mSettingHandlerFactory;

  public PrivacySettingChangeHandlerService() {
    // The tag also becomes the name of the IntentService worker thread.
    super(TAG);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    mContext = getApplicationContext();
    mSettingHandlerFactory = SettingHandlerFactory.getInstance();
    mAdvertisingIdManager =
        (AdvertisingIdManager) getSystemService("AdvertisingIdManagerService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    Log.i(TAG, "Receieved new request to handle privacy settings change.");
    if (intent == null) {
      SLog.i(TAG, "Intent is null; returning");
      return;
    }
    if (!"com.amazon.tv.settings.HANDLE_PRIVACY_SETTING_CHANGE".equals(intent.getAction())) {
      SLog.e(TAG, "Unexpected action received. Action=" + intent.getAction());
      return;
    }
    String privacySettingsExtra = intent.getStringExtra("settings");

    if (privacySettingsExtra == null) {
      SLog.e(TAG, "Settings Json is null");
      return;
    }

    Context context = this.getApplicationContext();
    boolean isInOOBE = com.amazon.tv.settings.v2.Utils.isOobeBoot(context);
    SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    // The sync is skipped only when both conditions hold: the device is in out-of-box setup and
    // the restore flag is set. The flag defaults to false, so a device that never started a
    // restore goes ahead.
    if (isInOOBE && sharedPrefs.getBoolean("eu_settings_restore_started", false)) {
      SLog.e(
          TAG,
          "Ignore privacy settings sync because "
              + "the user is in OOBE and settings restored through EasyUpgrade");
      return;
    }

    PrivacySettingsParser parser = new PrivacySettingsParser();
    PrivacySettingsModel model = parser.from(privacySettingsExtra);
    if (model == null) {
      SLog.e(TAG, "Privacy setting model is null.");
      return;
    }

    // A state of -1 means the key was absent from the JSON, so that setting is left unchanged. App
    // and device usage pass the raw integer to their handlers.
    if (model.mAppUsageSettingState != PrivacySettingsParser.UNKNOWN_STATE_VALUE) {
      // update setting
      updateSetting(SettingKey.COLLECT_APP_USAGE_DATA, model.mAppUsageSettingState);
    }

    if (model.mDeviceUsageSettingState != PrivacySettingsParser.UNKNOWN_STATE_VALUE) {
      // update setting
      updateSetting(SettingKey.DEVICE_USAGE_DATA, model.mDeviceUsageSettingState);
    }

    // Interest-based ads are passed as a Boolean. Only 1 becomes true, so 0 and, for example, 2
    // both become false.
    if (model.mInterestBasedAdsState != PrivacySettingsParser.UNKNOWN_STATE_VALUE) {

      // update setting
      updateSetting(
          SettingKey.INTEREST_BASED_ADS,
          model.mInterestBasedAdsState == 1 ? true : false);
    }

    // This return comes after the setting writes, so a payload without an advertising id still
    // applies its states.
    if (model.mAdvertisingId == null) {
      Log.i(TAG, "Advertising id is missing from model.");
      return;
    }
    // An empty string asks the manager for a new id, which the helper does only while
    // interest-based ads read as enabled. Any other string is stored exactly as given.
    if (model.mAdvertisingId.isEmpty()) {
      PrivacySettingHelper.resetAdvertisingID(mContext, mAdvertisingIdManager);
    } else {
      PrivacySettingHelper.updateAdvertisingID(mContext, model.mAdvertisingId);
    }
  }

  /**
   * Process Setting update based on the passed key and value of the setting.
   */
  private void updateSetting(final SettingKey settingKey, Object value) {
    // Each write goes to the handler with UpdateMode.SERVICE and a callback that only logs the
    // result for that key. Nothing here reacts to a failed write beyond the log line.
    SettingHandler settingHandler = mSettingHandlerFactory.getHandler(settingKey);
    SettingHandler.UpdateSettingCallback callback =
        new SettingHandler.UpdateSettingCallback() {
          @Override
          public void onUpdateSuccess() {
            SLog.i(TAG, "Settings update success for setting : " + settingKey);
          }

          @Override
          public void onUpdateFailed() {
            SLog.e(TAG, "Settings update failed for setting : " + settingKey);
          }
        };
    settingHandler.updateSettingAsync(mContext, value, UpdateMode.SERVICE, callback);
  }
}
