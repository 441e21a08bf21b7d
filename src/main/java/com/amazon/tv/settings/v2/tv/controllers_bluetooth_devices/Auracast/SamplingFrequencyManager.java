package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.Auracast;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.amazon.tv.settings.v2.GlobalSettingsHelper;
import com.amazon.tv.settings.v2.connectivity.AuracastHelper;
import com.amazon.tv.settings.v2.util.Utils;

/**
 * Process-wide singleton; the first caller's context is the one kept.
 */
public final class SamplingFrequencyManager {
    // Class to manage the stored preferred Auracast sampling frequency.
    public static final String TAG = Utils.getSafeTag("SamplingFrequencyManager");
    public static SamplingFrequencyManager sInstance;
    public final GlobalSettingsHelper mSettingsHelper;

    public SamplingFrequencyManager(Context context) {
        mSettingsHelper = new GlobalSettingsHelper(context);
    }

    /**
     * Later calls ignore their context argument.
     */
    public static synchronized SamplingFrequencyManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SamplingFrequencyManager(context);
            Log.i(TAG, "Created singleton instance");
        }
        return sInstance;
    }

    /**
     * Handle hearing aid toggle state change
     * @param enabled true if hearing aid compatibility is enabled
     */
    public void onHearingAidToggled(boolean enabled) {
        Log.i(TAG, "Hearing aid toggled: " + enabled);
        if (enabled) {
            // When hearing aid enabled - reset manual setting and force 24kHz
            mSettingsHelper.putInt(0, "auracast_user_manually_set_preference");
            setStoredPreference("lc3_stereo_24_2_2");
            Log.i(TAG, "Hearing aid enabled → 24kHz");

        } else {
            // When hearing aid disabled → behavior depends on WiFi band
            if (AuracastHelper.is24GHzWifi()) {
                // 2.4GHz WiFi → 24kHz
                setStoredPreference("lc3_stereo_24_2_2");
                Log.i(TAG, "Hearing aid disabled, 2.4GHz WiFi → 24kHz");
            } else {
                // 5GHz WiFi → keep stored preference, default to 32kHz if none
                String storedPreference = Settings.Global.getString(mSettingsHelper.mContentResolver,
                        "auracast_preferred_sampling_frequency");
                if (storedPreference == null) {
                    setStoredPreference("lc3_stereo_32_2_2");
                    Log.i(TAG, "Hearing aid disabled, 5GHz WiFi → 32kHz default");
                } else {
                    Log.i(TAG, "Hearing aid disabled, 5GHz WiFi → keeping " + storedPreference);
                }
            }
        }
    }

    /**
     * Get the effective frequency to use based on current state
     * @return sampling frequency constant
     */
    public String setEffectiveFrequency() {
        // Any positive value counts as enabled; a missing setting reads as 0, which means off.
        boolean hearingAidEnabled = mSettingsHelper.getInt(0, "hearing_aid_setting") > 0;

        if (hearingAidEnabled) {
            // Hearing aid enabled → always 24kHz
            setStoredPreference("lc3_stereo_24_2_2");
            Log.i(TAG, "Hearing aid enabled → 24kHz");
            return "lc3_stereo_24_2_2";
        } else {
            // Hearing aid disabled → depends on WiFi band
            if (AuracastHelper.is24GHzWifi()) {
                // 2.4GHz WiFi → 24kHz
                setStoredPreference("lc3_stereo_24_2_2");
                Log.i(TAG, "2.4GHz WiFi → 24kHz");
                return "lc3_stereo_24_2_2";
            } else {
                String preference = Settings.Global.getString(mSettingsHelper.mContentResolver,
                        "auracast_preferred_sampling_frequency");
                boolean isUserManuallySetPreference = mSettingsHelper.getInt(0,
                        "auracast_user_manually_set_preference") > 0;
                // 5GHz WiFi → depending on whether user manually set preference
                if (preference != null && isUserManuallySetPreference) {
                    Log.i(TAG, "5GHz WiFi, user manually set preference → " + preference);
                    return preference;
                } else {
                    setStoredPreference("lc3_stereo_32_2_2");
                    Log.i(TAG, "5GHz WiFi, no manual user preference → 32kHz default");
                    return "lc3_stereo_32_2_2";
                }
            }
        }
    }

    /**
     * Returns whether the global setting write succeeded; callers here ignore it.
     */
    public boolean setStoredPreference(String frequency) {
        return Settings.Global.putString(mSettingsHelper.mContentResolver,
                "auracast_preferred_sampling_frequency", frequency);
    }
}
