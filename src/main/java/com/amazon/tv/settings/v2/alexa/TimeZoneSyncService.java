/*
 * Reads the device's current timezone, fetches the Alexa device preferences from the server, and
 * writes the Alexa timezone to the device when the two differ, so Alexa's value wins. onHandleWork
 * first blocks on the local setting future. It then builds a CachedAlexaSettings whose listener
 * does the comparison once the fetch finishes. The listener reads the fetched preferences through
 * the mAlexaSettings field, which is assigned before fetchFromServer is called.
 */
package com.amazon.tv.settings.v2.alexa;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.tv.settings.v2.tv.preferences.TimeZoneSettingHandler;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.concurrent.ExecutionException;

/**
 * Service that compares device and Alexa timezones and updates device timezone if required
 */
public class TimeZoneSyncService extends JobIntentService {

    public static final String TAG = Utils.getSafeTag("TimeZoneSyncService");

    /**
     * Cache for alexa settings.
     */
    public CachedAlexaSettings mAlexaSettings;

    @Override
    public final void onHandleWork(Intent intent) {
        Log.i(TAG, "TimeZone Sync Process Started");
        TimeZoneSettingHandler handler = new TimeZoneSettingHandler();
        Context context = getApplicationContext();
        String currentTZId;
        try {
            // get() blocks the work thread until the handler's future completes. An interrupt or a
            // failed future ends the job with no Alexa fetch.
            currentTZId = handler.getDeviceSettingValue(context).get();
        } catch (InterruptedException | ExecutionException e) {
            Log.wtf(TAG, "Exception while getting timezone value", e);
            return;
        }
        Log.i(TAG, "Current device timezone: " + currentTZId);
        final String finalCurrentTZId = currentTZId;
        CachedAlexaSettings.FetchListener fetchListener = new CachedAlexaSettings.FetchListener() {
            @Override
            public void onStartFetching() {
                Log.i(TAG, "Fetching Alexa timezone preferences");
            }

            @Override
            public void onDoneFetching() {
                DevicePreferences devicePrefs = mAlexaSettings.mPrefs;
                if (devicePrefs == null) {
                    Log.w(TAG, "Device preferences is null; Cannot update timezone");
                    return;
                }
                String alexaTZId = devicePrefs.getTimeZoneId();
                Log.i(TAG, "Alexa timezone from server: " + alexaTZId);
                if (TextUtils.isEmpty(alexaTZId)) {
                    Log.w(TAG, "Alexa timezone is null or empty; Cannot update timezone");
                    return;
                }

                // This is plain string equality. A device on "America/Chicago" with
                // "America/Denver" from Alexa is set to "America/Denver". Equal ids do nothing.
                if (!finalCurrentTZId.equals(alexaTZId)) {
                    Log.i(TAG, "Timezone mismatch - updating device from '" + finalCurrentTZId +
                            "' to '" + alexaTZId + "'");
                    // Update the device timezone to the one set for Alexa
                    handler.updateDeviceSetting(context, alexaTZId, new SettingChangeHandler.Callback() {
                    });
                }
            }
        };
        // The field is set before the fetch starts because onDoneFetching reads mPrefs through it.
        mAlexaSettings = new CachedAlexaSettings(fetchListener);
        mAlexaSettings.fetchFromServer();
    }
}
