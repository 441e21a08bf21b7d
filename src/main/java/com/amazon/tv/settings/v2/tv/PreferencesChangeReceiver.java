/*
 * Handles the RSE preferences-changed broadcast. When it carries a non-empty zip code, the code
 * fetches the Alexa settings from the server. Once the fetch finishes, it writes the upper-cased
 * zip code into the device preferences and passes them on through the AlexaSettingsManager's
 * cookie fetcher. Broadcasts on non-RSE devices, broadcasts without extras and broadcasts with
 * another action are ignored.
 */
package com.amazon.tv.settings.v2.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.util.Log;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.alexa.AlexaSettingsManager;
import com.amazon.tv.settings.v2.alexa.PreferencesPutCallback;
import com.amazon.tv.settings.v2.alexa.CachedAlexaSettings;
import com.amazon.tv.settings.v2.alexa.DevicePreferences;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class PreferencesChangeReceiver extends BroadcastReceiver {
    public static final String TAG = Utils.getSafeTag(PreferencesChangeReceiver.class.getName());
    /**
     * Holds the latest fetch. Each zip-code broadcast replaces it, and updateZipcode reads its
     * prefs once the fetch listener fires.
     */
    public CachedAlexaSettings mAlexaSettings;

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        final BaseBundle extras = intent.getExtras();
        // The RSE check comes before the extras check, so on other devices a broadcast without
        // extras is only logged at info level.
        if (!DeviceConfig.isRseDevice(context)) {
            Log.i(TAG, "Device is not RSE, no actions on preference change");
            return;
        }
        if (extras == null) {
            Log.e(TAG, "Error: Intent sent without extras!");
            return;
        }

        if ("com.amazon.tv.rseservice.action.PREFERENCES_CHANGED".equals(action)) {
            if (intent.hasExtra("com.amazon.tv.rseservice.extras.ZIPCODE")) {
                Log.i(TAG, "Zipcode changed action received");
                // A missing or null value yields the empty default, which the check below rejects.
                final String zipcode = extras.getString("com.amazon.tv.rseservice.extras.ZIPCODE", "");
                if (StringUtils.isEmpty(zipcode)) {
                    Log.e(TAG, "Received invalid zip code from broadcast com.amazon.tv.rseservice.action.PREFERENCES_CHANGED");
                    return;
                }
                Log.i(TAG, "Fetching Alexa Settings");
                mAlexaSettings = new CachedAlexaSettings(new CachedAlexaSettings.FetchListener() {
                    @Override // com.amazon.tv.settings.v2.alexa.CachedAlexaSettings.FetchListener
                    public void onStartFetching() {
                        Log.i(TAG, "Started fetching Alexa Settings from remote");
                    }

                    @Override // com.amazon.tv.settings.v2.alexa.CachedAlexaSettings.FetchListener
                    public void onDoneFetching() {
                        Log.i(TAG, "Fetched Alexa Settings, start updating zipcode " + zipcode);
                        // Deferred to the listener, so mPrefs is read only after fetchFromServer
                        // reports that it is done.
                        updateZipcode(zipcode);
                    }
                });
                mAlexaSettings.fetchFromServer();
            }
        }

    }

    private void updateZipcode(final String zipcode) {
        Log.i(TAG, "Updating Zipcode in Alexa Settings: " + zipcode);
        final DevicePreferences prefs = mAlexaSettings.mPrefs;
        final boolean updated;
        if (prefs == null) {
            Log.w(TAG, "Failed updating Zipcode as device preference is empty");
            updated = false;
        } else {
            // Upper-cased with Locale.US so the result does not depend on the device locale; for
            // example "sw1a 1aa" becomes "SW1A 1AA".
            updated = prefs.setPostalCode(zipcode.toUpperCase(Locale.US));
        }
        if (updated) {
            Log.i(TAG, "Successfully updated zipcode: " + zipcode);
            final AlexaSettingsManager alexaSettingsManager = SettingsApplication.sInstance.getAlexaSettingsManager();
            // The updated prefs go to PreferencesPutCallback, which receives the cookies. Null
            // prefs or a rejected postal code skip this step.
            alexaSettingsManager.mCookieFetcher.getCookies(
                    new PreferencesPutCallback(alexaSettingsManager, mAlexaSettings.mPrefs, null));
        } else {
            Log.e(TAG, "Failed updating zipcode: " + zipcode);
        }
    }
}
