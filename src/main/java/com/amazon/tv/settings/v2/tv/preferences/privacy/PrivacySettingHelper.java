/*
 * Static helpers around the advertising id kept in the secure setting "advertising_id": resetting
 * it through the manager, writing it directly, reading it, and broadcasting a change to one
 * receiving package. Reset is the only path that broadcasts; a direct update only writes the
 * secure setting and logs the result.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import com.amazon.adidmanager.manager.AmazonAdIdManager;
import amazon.app.ads.AdvertisingIdManager;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;

public class PrivacySettingHelper {

  private static final String TAG = Utils.getSafeTag(PrivacySettingHelper.class.getSimpleName());

  /**
   * Reset the Advertising Id when interest based ads are enabled, and broadcast the new id.
   */
  public static void resetAdvertisingID(Context context, AdvertisingIdManager manager) {
    SettingHandlerFactory factory = SettingHandlerFactory.getInstance();
    SettingHandler settingHandler = factory.getHandler(SettingKey.INTEREST_BASED_ADS);
    // The INTEREST_BASED_ADS handler value is cast to Boolean. When it is false the method does
    // nothing: no reset and no broadcast.
    boolean personalizedAdsEnabled = (Boolean) settingHandler.getSetting(context);
    if (personalizedAdsEnabled) {
      Log.i(TAG, "Resetting the Advertising ID");
      manager.resetAdIdInfo();
      // get advId from secure setting and broadcast privacy setting change
      SecureSettingsHelper settingsHelper = new SecureSettingsHelper(context);
      // The id is read back from the secure setting after resetAdIdInfo, so the broadcast carries
      // whatever value the setting holds at that point.
      String advertisingId =
          settingsHelper.getString("advertising_id");
      PrivacySettingHelper.broadcastPrivacySettingChange(
          context,
          "advertisingIdApp",
          "advertisingId",
          advertisingId);
    }
  }

  /**
   * Update the Advertising Id.
   */
  /** Streamline devices reset through the Amazon ad id manager; others through the system one. */
  public static void resetAdvertisingID(Context context, AdvertisingIdManager manager,
      AmazonAdIdManager amazonAdIdManager) {
    if (amazonAdIdManager == null) {
      resetAdvertisingID(context, manager);
      return;
    }
    boolean personalizedAdsEnabled = (Boolean) SettingHandlerFactory.getInstance()
        .getHandler(SettingKey.INTEREST_BASED_ADS).getSetting(context);
    if (personalizedAdsEnabled) {
      Log.i(TAG, "Resetting the Advertising ID");
      amazonAdIdManager.resetAdvertisingId();
      PrivacySettingHelper.broadcastPrivacySettingChange(
          context, "advertisingIdApp", "advertisingId", amazonAdIdManager.fetchAdvertisingId());
    }
  }

  public static void updateAdvertisingID(Context context, String advertisingId) {
    // putString returns false when the write did not succeed. The result is only logged and is not
    // returned to the caller.
    boolean updateSuccessful =
        Settings.Secure.putString(
            new SecureSettingsHelper(context).mContext.getContentResolver(),
            "advertising_id",
            advertisingId);
    if (updateSuccessful) {
      SLog.i(TAG, "Advertising Id update successful");
    } else {
      SLog.e(TAG, "Advertising Id update failed");
    }
  }

  /**
   * Read the Advertising Id from settings.
   */
  public static String getAdvertisingID(Context context) {
    // Reads the same secure key that updateAdvertisingID writes.
    return new SecureSettingsHelper(context).getString("advertising_id");
  }

  /**
   * Broadcast privacy setting change to DPC.
   */
  public static void broadcastPrivacySettingChange(Context context,
                                                   String appName,
                                                   String settingName,
                                                   String settingValue) {
    Intent intent = new Intent("com.amazon.dpcclient.settings.changed.device");
    intent.putExtra("appName", appName);
    intent.putExtra("settingName", settingName);
    intent.putExtra("settingValue", settingValue);
    // Setting the package limits delivery to receivers in that one package.
    intent.setPackage("com.amazon.dpcclient");
    context.sendBroadcast(intent);
  }
}
