/*
 * Maps a three-position sampling-frequency choice to and from LC3 codec strings held by
 * SamplingFrequencyManager. Reading asks the manager for the effective codec string and turns it
 * into index 0, 1 or 2. Updating rejects indexes outside 0 to 2, records a manual-preference flag
 * unless on 2.4 GHz Wi-Fi, and then stores the chosen codec, or 24k when the hearing aid setting
 * is on. Only getSetting and updateSettingAsync do work; the other two methods throw
 * UnsupportedOperationException.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.settinghandler;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.settings.v2.GlobalSettingsHelper;
import com.amazon.tv.settings.v2.connectivity.AuracastHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.Auracast.SamplingFrequencyManager;
import com.amazon.tv.settings.v2.util.Utils;

/**
 * Setting handler
 * <p>
 * - Converts between index (0,1,2) and codec strings (24k,32k,48k)
 */
public final class PreferredSamplingFrequencySettingHandler implements SettingHandler<Integer> {
    public static final String TAG = Utils.getSafeTag("PreferredSamplingFrequencySettingHandler");

    @Override
    public Integer getSetting(final Context context) {
        // The manager is looked up on every call rather than cached in a field.
        SamplingFrequencyManager manager = SamplingFrequencyManager.getInstance(context);

        // Get the currently effective sampling frequency
        String codecString = manager.setEffectiveFrequency();

        // Convert codec string to the index of one of the 3 items: 24k, 32k, 48k
        int index;
        // A null codec string would throw NullPointerException here, since a switch on a String
        // calls hashCode on it.
        switch (codecString) {
            case "lc3_stereo_24_2_2":
                index = 0;
                break;
            case "lc3_stereo_32_2_2":
                index = 1;
                break;
            case "lc3_stereo_48_4_2":
                index = 2;
                break;
            default:
                // Any codec string not in the three cases reads back as index 1, the 32k position.
                Log.e(TAG, "Invalid codec string: " + codecString + ", defaulting to 32k");
                index = 1;
                break;
        }

        Log.i(TAG, "getPreferredSamplingFrequency: " + codecString + " (index: " + index + ")");
        return index;
    }

    @Override
    public void getSettingAsync(final Context context,
                                final GetSettingCallback callback) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation.");
    }

    @Override
    public boolean updateSetting(final Context context, final Integer value,
                                 final UpdateMode mode, final Integer timeout) {
        throw new UnsupportedOperationException("Handler doesn't support synchronous update operation.");
    }

    @Override
    public void updateSettingAsync(final Context context, final Integer value,
                                   final UpdateMode mode, final UpdateSettingCallback callback) {
        Log.i(TAG, "Update Preferred Sampling Frequency to " + value);

        // Validate input: must be 0, 1, or 2
        if (value < 0 || value > 2) {
            // An out-of-range index such as 3 or -1 fails before any setting is written.
            Log.e(TAG, "Invalid sampling frequency value: " + value);
            if (callback != null) {
                callback.onUpdateFailed();
            }
            return;
        }

        // Map UI index to codec string
        String userCodecPreference;
        switch (value) {
            case 0:
                userCodecPreference = "lc3_stereo_24_2_2";
                break;
            case 1:
                userCodecPreference = "lc3_stereo_32_2_2";
                break;
            case 2:
                userCodecPreference = "lc3_stereo_48_4_2";
                break;
            default:
                Log.e(TAG, "Invalid index: " + value + ", defaulting to 32k");
                userCodecPreference = "lc3_stereo_32_2_2";
                break;
        }

        Log.d(TAG, "User setting sampling frequency: " + userCodecPreference);

        // Store the user preference; the manual flag is only recorded on 5GHz WiFi
        SamplingFrequencyManager manager = SamplingFrequencyManager.getInstance(context);
        Log.i(SamplingFrequencyManager.TAG, "User manually setting preference to: " + userCodecPreference);
        boolean is24GHzWifi = AuracastHelper.is24GHzWifi();
        GlobalSettingsHelper settingsHelper = manager.mSettingsHelper;
        // The flag is only ever set to 1 here; on 2.4 GHz Wi-Fi an earlier flag value is left as
        // it was.
        if (!is24GHzWifi) {
            settingsHelper.putInt(1, "auracast_user_manually_set_preference");
            Log.i(SamplingFrequencyManager.TAG, "5GHz WiFi - marking manual preference flag");
        } else {
            Log.i(SamplingFrequencyManager.TAG, "2.4GHz WiFi - not setting manual preference flag");
        }

        boolean success;
        // The hearing aid flag is read with default 0, and any positive value overrides the user's
        // choice: index 2 with the flag at 1 stores lc3_stereo_24_2_2. The manual-preference flag
        // above is written before this check either way.
        if (settingsHelper.getInt(0, "hearing_aid_setting") > 0) {
            success = manager.setStoredPreference("lc3_stereo_24_2_2");
            Log.i(SamplingFrequencyManager.TAG, "Hearing aid enabled, ignoring user preference \u2192 24kHz");
        } else {
            success = manager.setStoredPreference(userCodecPreference);
            Log.i(SamplingFrequencyManager.TAG, "User preference set \u2192 " + userCodecPreference);
        }

        // Success reflects only setStoredPreference; the result of the manual-flag putInt is not
        // checked.
        if (success) {
            Log.i(TAG, "User preference update: SUCCESS");
            if (callback != null) {
                callback.onUpdateSuccess();
            }
        } else {
            Log.e(TAG, "Failed to set user preference");
            if (callback != null) {
                callback.onUpdateFailed();
            }
        }
    }
}
