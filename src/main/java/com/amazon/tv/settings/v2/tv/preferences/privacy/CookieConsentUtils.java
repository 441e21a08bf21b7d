package com.amazon.tv.settings.v2.tv.preferences.privacy;

import amazon.app.ads.AdvertisingIdManager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.amazon.android.amazonprofile.AmazonProfileManager;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.util.Utils;
import com.google.common.collect.Sets;

import java.util.HashSet;

/**
 * Utility class for checking if applicable Cookie Consent features exist
 * and if a consent is required
 */
public final class CookieConsentUtils {
  public static final String TAG = Utils.getSafeTag("CookieConsentUtils");
  /**
   * Version passed to hasSystemFeature below, so the advertising ID manager feature must be
   * declared at version 7 or higher to count.
   */
  public static final int ADVERTISING_ID_VALUE = 7;
  /**
   * Upper-case two-letter codes, matched exactly against the stored country of residence, so "de"
   * or "uk" would not match.
   */
  public static final HashSet<String> COOKIE_CONSENT_COUNTRIES = Sets.newHashSet("DE", "ES", "IT", "NL", "PL",
      "FR", "SE", "BE", "GB", "AT", "TR");
  /**
   * Written only by cookieConsentSupportedForDeviceAndRegion;
   * isUserConsentPendingOnSupportedDevice reports no consent pending while it is still null, so
   * that method has to run first.
   */
  public static String mCor = null;

  /**
   * Should the device use cookie consent replacing recommendation toggle in settings for APS package.
   * APS is used in the OOBE to determine if the device supports cookie consent
   */
  public static boolean apsSupportsCookieConsent(Context context) {
    boolean cookieConsentFeatureAvailable = context.getPackageManager()
                                    .hasSystemFeature("com.amazon.feature.cookie_consent_enabled");
    Log.i(TAG, "Does APS support cookie consent : " + cookieConsentFeatureAvailable);
    return cookieConsentFeatureAvailable;
  }

  /**
    * Should the device show cookie consent. check if dependent features android system feature
    * AdvertisingId, Dpcclient and blackbird are present
    */
 public static boolean cookieConsentFeatureDependenciesSatisfied(Context context) {

    // All three dependencies must hold; any single false leaves this false.
    boolean supportCookieConsent = false;

    try {
      ApplicationInfo blackbirdInfo = context.getPackageManager().getApplicationInfo(
          "com.amazon.kso.blackbird", PackageManager.GET_META_DATA);
      // A missing metaData bundle counts as unsupported rather than failing.
      boolean cookieConsentBlackbird =
          (blackbirdInfo.metaData != null &&
           blackbirdInfo.metaData.getBoolean("com.amazon.privacy.cookie_consent.blackbird"));

      ApplicationInfo dpcClientInfo = context.getPackageManager().getApplicationInfo(
          "com.amazon.dpcclient", PackageManager.GET_META_DATA);
      boolean cookieConsentDpc =
          (dpcClientInfo.metaData != null &&
           dpcClientInfo.metaData.getBoolean("com.amazon.dpcclient.feature.FEATURE_COOKIE_CONSENT"));

      // Checked after both package lookups, so a missing package throws before this feature is
      // ever queried.
      boolean cookieConsentAdvertisingId = context.getPackageManager().
          hasSystemFeature("com.fireos.sdk.advertising_id_manager", ADVERTISING_ID_VALUE);

      if (cookieConsentAdvertisingId &&
          cookieConsentBlackbird &&
          cookieConsentDpc) {
        supportCookieConsent = true;
      }

      Log.i(TAG, "Cookie Consent dependencies present (advertising ID, blackbird, dpc):" +
          cookieConsentAdvertisingId + ", " + cookieConsentBlackbird + ", " + cookieConsentDpc);
    } catch (PackageManager.NameNotFoundException e) {
      // A missing blackbird or dpcclient package leaves the dependencies unsatisfied.
      Log.w(TAG, "Cookie Consent dependency package not found", e);
    }
    return supportCookieConsent;
  }

  /**
    * Should the device show cookie consent. Checking if we need to show cookie consent for
    * board and cor.
    *
    * false: If the device has the "cookie_consent_unsupported" feature, or the stored country
    *      of residence is known and not in the list of countries supporting cookie consent.
    */
  public static boolean cookieConsentSupportedForDeviceAndRegion(Context context) {
    boolean supportsCookieConsent = false;

    // A device that declares this feature opts out regardless of country, and mCor is left
    // unchanged.
    boolean isFeatureNotSupported = context.getPackageManager()
        .hasSystemFeature("com.amazon.feature.cookie_consent_unsupported");
    Log.i(TAG, "Is Cookie consent unsupported in device : " + isFeatureNotSupported);

    if (!isFeatureNotSupported) {
      SharedPreferences prefs = SettingsApplication.sInstance.mPrefs;
      // A missing prefs object or an unset country both leave mCor null, which counts as supported
      // below.
      mCor = prefs != null ? prefs.getString("countryOfResidence", null) : null;
      supportsCookieConsent = true;
      // Only a known country outside the list turns support off, e.g. "US" gives false, "FR" or
      // null gives true.
      if (mCor != null && !COOKIE_CONSENT_COUNTRIES.contains(mCor)) {
        supportsCookieConsent = false;
      }
      Log.i(TAG, "Does " + mCor + " COR support Cookie consent : " + supportsCookieConsent);
    }

    Log.i(TAG, "Does the device support cookie consent for COR : " + supportsCookieConsent);

    return supportsCookieConsent;
  }

  /**
     * Should the user be shown cookie consent on this device. If the setting is empty or
     * "UNKNOWN" the user still has to give consent.
     */

  public static boolean isUserConsentPendingOnSupportedDevice(final Context context) {
    // Returns false until the country has been read into mCor, even when consent is really unset.
    if (SettingsApplication.sInstance.isInitialized() && (mCor != null)) {
      boolean consentPending = false;
      if ((cookieConsentFeatureDependenciesSatisfied(context))) {
        String settingValue = "";
        // On streamline builds the setting is never read, so it stays "" and consent is always
        // reported pending once the dependencies hold.
        if (!com.amazon.tv.settings.v2.Utils.isStreamlineFOS()) {
          AdvertisingIdManager advertisingIdManager =
                        (AdvertisingIdManager) context.getSystemService(
                                "AdvertisingIdManagerService");
          settingValue = advertisingIdManager.getCookieConsent().getCookieConsentGlobal();
          Log.i(TAG, "Cookie consent settingValue is : " + settingValue);
        }
        // Null, empty and "UNKNOWN" all mean the user has not chosen yet.
        consentPending = settingValue == null || settingValue.equals("") ||
                  settingValue.equals("UNKNOWN");
      }
      Log.i(TAG, "Is cookie consent from user needed: " + consentPending);
      return consentPending;
    } else {
      Log.i(TAG, "User Location is uninitialized");
      return false;
    }

  }

  /* This is the main logic that will trigger the cookie consent flow.
   *
   * When APS supports cookie consent, the pending cookie consent flag is
   * set on the AmazonProfileManager.
   *
   * Otherwise the cookie preference screen is brought up asking the user
   * to consent on cookie tracking, if consent is still pending.
   */
  public static void triggerDialogOrSetApsFlags(final Context context) {
    // Nothing is set or shown when the APK-based consent experience is in use.
    if (!Utils.shouldUsePactAndConsentApkBasedExperience(context)) { // If Apk based approach is used, nothing to do
      if (apsSupportsCookieConsent(context)) {
        AmazonProfileManager amazonProfileManager =
            AmazonProfileManager.getAmazonProfileManager(context);
        if (amazonProfileManager != null) {
          // Flag values: 3 means device or region unsupported, 1 means consent still pending, 2
          // otherwise.
          int pendingCookieConsentFlag = 2;
          // Device doesn't support cookie consent, toggle flag to 3
          if (!cookieConsentSupportedForDeviceAndRegion(context)) {
            pendingCookieConsentFlag = 3;
          // Device supports cookie consent but cookie consent is not set
          } else if (isUserConsentPendingOnSupportedDevice(context)) {
            pendingCookieConsentFlag = 1;
          }
          Log.i(TAG, "Setting pending cookie consent flag to: " + pendingCookieConsentFlag);
          amazonProfileManager.pendingCookieConsent(pendingCookieConsentFlag);
        } else {
          Log.wtf(TAG, "AmazonProfileManager is unavailable");
        }
      } else {
        // The && chain keeps the region check ahead of the pending check, for the same mCor
        // ordering; child profiles and devices still in OOBE are never prompted.
        boolean shouldShowDialog = cookieConsentSupportedForDeviceAndRegion(context) &&
                  isUserConsentPendingOnSupportedDevice(context) &&
                !Utils.inChildProfile(context) && Utils.isOobeComplete(context);
        Log.i(TAG, "Should the device be prompted for cookie consent on reboot: " +
                shouldShowDialog);
        if (shouldShowDialog) {
          Intent intent = new Intent("com.amazon.device.settings.action.COOKIE_PREFERENCE")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          // Lets the activity ignore Back, so the prompt can only be closed by accepting or
          // declining.
          intent.putExtra("shouldBlockBackButton", true);
          Log.i(TAG, "Cookie consent screen intent is started");
          context.startActivity(intent);
        }
      }
    }
  }
}
