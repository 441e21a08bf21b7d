/*
 * Reads device facts through the Android package manager, secure settings or a device model info
 * service, logs them and returns them. getCountryOfPurchase picks its source from a system feature
 * and never returns null. isRseDevice keeps its answer in two static fields shared by every
 * caller, so the first call fixes the result for the rest of the process. The class also holds two
 * static sets of two-letter country codes.
 */
package com.amazon.tv.sysappsutilslib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.amazon.android.devicemodelinfo.DeviceModelInfoManager;
import com.amazon.tv.LauncherLibrary;

import java.util.Arrays;
import java.util.HashSet;

public final class Utils {
    public static final String TAG = "Utils";
    public static boolean mHasRseSystemFeature;
    public static boolean mIsRseFeatureChecked;

    public static String getCountryOfPurchase(Context applicationContext) {
        String countryOfPurchase;
        PackageManager pm = applicationContext.getPackageManager();
        // The "com.fireos.sdk.device_model_info" feature chooses the source: without it the value
        // comes from the Settings.Secure key "CountryOfPurchase", and with it from the
        // "devicemodelinfo" system service.
        if (!pm.hasSystemFeature("com.fireos.sdk.device_model_info")) {
            countryOfPurchase = Settings.Secure.getString(applicationContext.getContentResolver(), "CountryOfPurchase");
        } else {
            DeviceModelInfoManager deviceModelInfoManager = (DeviceModelInfoManager) applicationContext.getSystemService("devicemodelinfo");
            countryOfPurchase = deviceModelInfoManager.getCountryOfPurchase();
        }
        // Either source may give null, and that becomes "US", so callers always get a non-null
        // code; for example, a device with no secure setting yields "US" and two log lines.
        if (countryOfPurchase == null) {
            LauncherLibrary.i(TAG, "Country of Purchase is null");
            countryOfPurchase = "US";
        }
        LauncherLibrary.i(TAG, "Country of Purchase: " + countryOfPurchase);
        return countryOfPurchase;
    }

    /**
     * Check whether the region based language list is enabled
     *
     * @param applicationContext context used to query the package manager
     * @return true if the feature is turned on
     */
    public static boolean isRegionBasedLanguageListEnabled(Context applicationContext) {
        boolean enabled = applicationContext.getPackageManager().hasSystemFeature("com.amazon.language_based_country_picker.enabled");
        LauncherLibrary.i(TAG, "isRegionBasedLanguageListEnabled = " + enabled);
        return enabled;
    }

    /**
     * Check if this is an RSE device
     *
     * @param context context used to query the package manager
     * @return true if this is RSE device
     */
    public static boolean isRseDevice(Context context) {
        // Once mIsRseFeatureChecked is true, later calls return the stored answer without touching
        // context, so the package manager is queried only on the first call.
        if (mIsRseFeatureChecked) {
            return mHasRseSystemFeature;
        }
        mHasRseSystemFeature = context.getPackageManager().hasSystemFeature("com.amazon.hardware.automotive_rear_mode");
        mIsRseFeatureChecked = true;
        final String msg = "This device is RSE: " + mHasRseSystemFeature;
        if (LauncherLibrary.isLoggable(Log.DEBUG, TAG)) {
            Log.d(TAG, msg);
        }
        return mHasRseSystemFeature;
    }

    /**
     * A HashSet makes contains a constant-time check. Matching is exact and case-sensitive, so
     * "gb" would not match "GB".
     */
    private static final HashSet<String> EU_APPS_FILTERING_COUNTRIES = new HashSet<String>(Arrays.asList(new String[]{
            "AT", "DK", "HU", "MT", "SI",
            "BE", "EE", "IE", "NL", "ES",
            "BG", "FI", "IT", "PL", "SE",
            "HR", "FR", "LV", "PT", "GB",
            "CY", "DE", "LT", "RO", "CZ",
            "GR", "LU", "SK", "MC", "LI",
            "CH"
    }));

    /**
     * No code appears in both sets, so a code matches at most one of them; "UK" is listed here
     * while "GB" is in the set above.
     */
    private static final HashSet<String> NON_EU_APPS_FILTERING_COUNTRIES = new HashSet<String>(Arrays.asList(new String[]{
            "UK", "AL",
            "ME", "BA",
            "RS", "MD"
    }));
}
