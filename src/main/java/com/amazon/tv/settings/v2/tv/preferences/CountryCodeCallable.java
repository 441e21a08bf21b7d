/*
 * Submitted by FreeviewPlayHDPreference.onResume to the setting change executor to find the
 * country code. A registered device asks the user location manager, while an unregistered one
 * parses the JSON stored in the global setting atz_response_provider.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.provider.Settings;
import android.util.Log;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.util.UserLocationManager;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Returns country code from the account, or from the ATZ response if the device
 * is not registered.
 */
public final class CountryCodeCallable implements Callable<String> {
    public final FreeviewPlayHDPreference mPreference;

    public CountryCodeCallable(FreeviewPlayHDPreference preference) {
        mPreference = preference;
    }

    @Override
    public String call() throws Exception {
        if (Utils.isDeviceRegistered(SettingsApplication.sInstance)) {
            return UserLocationManager.getCountryOfResidence();
        } else {
            String response = Settings.Global.getString(
                    mPreference.mActivityContext.getContentResolver(),
                    "atz_response_provider");
            // A missing setting or unparseable JSON gives null, which makes shouldShowLayout log
            // the failure and hide the row.
            if (response != null) {
                try {
                    JSONObject atzProps = new JSONObject(response);
                    // JSONObject.get throws JSONException when countryCode is absent, so that case
                    // also ends in null.
                    return atzProps.get("countryCode").toString();
                } catch (JSONException ex) {
                    Log.e(Utils.TAG, "Unable to parse atz response: ", ex);
                }
            }
            return null;
        }
    }
}
