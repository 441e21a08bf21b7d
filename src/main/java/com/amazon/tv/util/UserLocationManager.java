/*
 * Holds the user's country of residence and preferred marketplace for the settings app. The
 * constructor loads them once, trying the saved preferences (only on a registered device), then
 * the account values read under "COR" and "PFM", then the country of purchase. updateUserLocation
 * replaces the current value and can also save it to preferences. A background executor is
 * created, and static getters read through sInstance.
 */
package com.amazon.tv.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.tv.concurrent.AsyncTaskManager;
import com.amazon.tv.settings.v2.SettingsApplication;

import java.util.Locale;
import java.util.concurrent.ExecutorService;

public final class UserLocationManager {
    /**
     * The country code of Locale.US, used whenever a location has no country.
     */
    public static final String DEFAULT_COUNTRY_OF_RESIDENCE = Locale.US.getCountry();
    public static UserLocationManager sInstance;
    /**
     * A background executor of size 2 from AsyncTaskManager.
     */
    public final ExecutorService mExecutorService = AsyncTaskManager.getExecutor(2, false);
    public final Helper mHelper;
    public UserLocation mUserLocation = new UserLocation(null, null);
    /**
     * Starts with the US country and a fixed marketplace id, so this copy is filled in before any
     * location loads.
     */
    public UserLocation mUserLocationWithDefaults = new UserLocation(DEFAULT_COUNTRY_OF_RESIDENCE, "ATVPDKIKX0DER");

    public interface Helper {
    }

    /**
     * Loads at once, so mUserLocation is set when construction ends unless the load leaves it
     * unchanged. The context argument is not read.
     */
    public UserLocationManager(SettingsApplication.UserLocationManagerHelper helper, Context context) {
        this.mHelper = helper;
        loadLocation(helper.getApplication());
    }

    /**
     * Both static getters need sInstance to be set first and return the raw value, which may be
     * null.
     */
    public static String getCountryOfResidence() {
        return sInstance.mUserLocation.mCountryOfResidence;
    }

    public static String getPreferredMarketplace() {
        return sInstance.mUserLocation.mPreferredMarketplace;
    }

    // Reads the location from the cached preferences, then from the account (MAP), and finally
    // falls back to the country of purchase.
    private void loadLocation(SettingsApplication application) {
        UserLocation userLocation = null;
        // Saved values are read only when preferences exist and the device is registered. Both
        // keys must be present, or this source is skipped.
        if (application.mPrefs == null) {
            Log.e(SettingsApplication.TAG, "Failed to get shared preferences.");
        } else if (!com.amazon.tv.settings.v2.util.Utils.isDeviceRegistered(SettingsApplication.sInstance)) {
            Log.e(SettingsApplication.TAG, "Device is unregistered, not fetching from prefs");
        } else {
            String cor = application.mPrefs.getString("countryOfResidence", null);
            if (cor == null) {
                Log.e(SettingsApplication.TAG, "Got null COR entry from PREFs");
            } else {
                String pfm = application.mPrefs.getString("preferredMarketplace", null);
                if (pfm != null) {
                    Log.i(SettingsApplication.TAG, "User location fetched from PREFs, COR: " + cor + ", PFM: " + pfm);
                    userLocation = new UserLocation(cor, pfm);
                } else {
                    Log.e(SettingsApplication.TAG, "Got null PFM entry from PREFs");
                }
            }
        }
        if (userLocation == null) {
            // A value from this source is written back to preferences, so the next load can read
            // it from there.
            String cor = SettingsApplication._access$400(application, "COR");
            if (cor == null) {
                Log.e(SettingsApplication.TAG, "Got null COR entry from MAP");
            } else {
                String pfm = SettingsApplication._access$400(application, "PFM");
                if (pfm == null) {
                    Log.e(SettingsApplication.TAG, "Got null PFM entry from MAP");
                } else {
                    Log.i(SettingsApplication.TAG, "User location fetched from MAP: COR: " + cor + ", PFM: " + pfm);
                    userLocation = new UserLocation(cor, pfm);
                }
            }
            if (userLocation != null) {
                if (application.mPrefs != null) {
                    application.mPrefs.edit().putString("countryOfResidence", userLocation.mCountryOfResidence)
                            .putString("preferredMarketplace", userLocation.mPreferredMarketplace).apply();
                }
            } else {
                // A last resort: the country of purchase becomes the country, and only CA, IN and
                // JP get their own marketplace id, with every other code sharing the default id.
                // This result is not saved to preferences.
                String cop = com.amazon.tv.settings.v2.util.Utils.getCountryOfPurchase(application.getApplicationContext());
                String preferredMarketplace;
                switch (cop) {
                    case "CA":
                        preferredMarketplace = "A2EUQ1WTGCTBG2";
                        break;
                    case "IN":
                        preferredMarketplace = "A21TJRUUN4KGV";
                        break;
                    case "JP":
                        preferredMarketplace = "A1VC38T7YXB528";
                        break;
                    default:
                        preferredMarketplace = "ATVPDKIKX0DER";
                        break;
                }
                Log.i(SettingsApplication.TAG, "User location fetched from COP: COR: " + cop + ", PFM: " + preferredMarketplace);
                userLocation = new UserLocation(cop, preferredMarketplace);
            }
        }
        // Passes false because any needed preference write has already happened above.
        updateUserLocation(userLocation, false);
    }

    public final void updateUserLocation(UserLocation userLocation, boolean updateHelper) {
        // A location without a marketplace is ignored, and the previous values stay in place.
        if (userLocation.mPreferredMarketplace == null) {
            Log.i("UserLocationManager", "User location is null, return");
            return;
        }
        Log.i("UserLocationManager", String.format("Setting user location with PFM value %s", new Object[]{userLocation.mPreferredMarketplace}));
        this.mUserLocation = userLocation;
        // Only the country gets a default, since the marketplace was checked above to be non-null.
        this.mUserLocationWithDefaults = new UserLocation(userLocation.mCountryOfResidence != null ? userLocation.mCountryOfResidence : DEFAULT_COUNTRY_OF_RESIDENCE, userLocation.mPreferredMarketplace);
        // Saves to preferences only when the caller asks, through the helper's application.
        if (updateHelper) {
            SharedPreferences prefs = ((SettingsApplication.UserLocationManagerHelper) this.mHelper).getApplication().mPrefs;
            if (prefs != null) {
                prefs.edit().putString("countryOfResidence", userLocation.mCountryOfResidence)
                        .putString("preferredMarketplace", userLocation.mPreferredMarketplace).apply();
            }
        }
    }
}
