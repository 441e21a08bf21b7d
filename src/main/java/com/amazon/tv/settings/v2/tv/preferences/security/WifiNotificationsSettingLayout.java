/*
 * Decides whether the Wi-Fi notifications setting may be changed, and owns the helpers that
 * decision needs: a secure settings helper, the shared Wi-Fi validator preferences, and Wi-Fi
 * utilities built from the system Wi-Fi service. The action getter in mLayoutGetter reads these
 * fields and calls isAllowedToEdit while building the row. Nothing is cached between calls; each
 * call decides anew from the notifications setting, the currently connected network name and the
 * stored validation record for that name.
 */
package com.amazon.tv.settings.v2.tv.preferences.security;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.amazon.tv.settings.v2.security.WifiValidatorConstants;
import com.amazon.tv.settings.v2.security.WifiValidatorSharedPrefsManager;
import com.amazon.tv.settings.v2.security.models.WifiData;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settings.v2.util.WifiUtils;
import com.amazon.tv.settingslib.Layout;

import java.util.Optional;

public final class WifiNotificationsSettingLayout {
  public static final String TAG = Utils.getSafeTag("WifiNotificationsSettingLayout");

  public final Context mContext;
  public final int mLayoutNodeId;
  public final SecureSettingsHelper mSecureSettingsHelper;
  public final WifiValidatorSharedPrefsManager mSharedPrefsManager;
  public final WifiUtils mWifiUtils;

  public WifiNotificationsSettingLayout(Context context) {
    mContext = context;
    // Fixed node id passed to the action builder; it matches the single value in
    // SecuritySettingsLayout.SECURITY_SETTINGS.
    mLayoutNodeId = 70;
    mSecureSettingsHelper = new SecureSettingsHelper(context);
    mSharedPrefsManager = WifiValidatorSharedPrefsManager.getInstance(context);
    mWifiUtils =
        new WifiUtils((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
  }

  /**
   * Turning notifications on is always permitted; while they are on, edits are permitted only when
   * connected to a network whose stored record has APPROVED status.
   */
  public final boolean isAllowedToEdit() {
    if (!Utils.hasCustomerEnabledNotifications(mSecureSettingsHelper)) {
      Log.i(TAG, "Since notification settings are disabled, they are allowed to be edited.");
      // Since notification settings are disabled, they are allowed to be edited.
      return true;
    }

    Optional<String> currentConnectedWifiSSID = mWifiUtils.getCurrentConnectedWifiSSID(mContext);
    // An absent or empty network name counts as not connected, which blocks editing.
    if (!currentConnectedWifiSSID.isPresent() || currentConnectedWifiSSID.get().isEmpty()) {
      Log.e(TAG, "Not connected to a wifi network, won't allow notification disablement.");
      // Not connected to a wifi network and notification settings are not disabled.
      return false;
    }

    String currentConnectedWifiSSID1 = currentConnectedWifiSSID.get();
    // Records are looked up by network name; a missing record or any status other than APPROVED
    // returns false.
    Optional<WifiData> storedWifiDataForSSID =
        mSharedPrefsManager.getStoredWifiDataForSSID(currentConnectedWifiSSID1);
    // Only allow edit if the current connected wifi has been validated AND approved.
    return !storedWifiDataForSSID.isPresent() ? false
        : WifiValidatorConstants.TransactionStatus.APPROVED.equals(storedWifiDataForSSID.get().getApprovalStatus());
  }

  public final Layout.LayoutGetter mLayoutGetter = new WifiNotificationsActionLayoutGetter(
      this);
}
