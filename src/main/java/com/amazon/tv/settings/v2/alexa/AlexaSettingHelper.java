/*
 * Fetches the Alexa settings in two asynchronous steps and reports them through a single callback.
 * First the Alexa settings manager says whether Alexa is enabled, and only on a true answer are
 * CachedAlexaSettings created and fetched from the server. The fetch listener records how long the
 * whole lookup took and then hands over the settings stored in mCachedAlexaSettings, so that field
 * must be assigned before the fetch starts.
 */
package com.amazon.tv.settings.v2.alexa;

import android.util.Log;
import android.util.Pair;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.util.Callback;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.Collections;

/**
 * Helper class for alexa setting related work
 */
public final class AlexaSettingHelper {

    public static final String TAG = Utils.getSafeTag("AlexaSettingHelper");
    /** Initialized in getAlexaSetting(). */
    public CachedAlexaSettings mCachedAlexaSettings;

    /**
     * gets the alexa setting
     */
    public void getAlexaSetting(final Callback<CachedAlexaSettings> callback) {
        // Determine if alexa is enabled.
        Log.i(TAG, "Retrieving alexa settings");
        // Taken before the enabled check, so the recorded time covers both the enabled lookup and
        // the server fetch.
        final long startTime = System.currentTimeMillis();
        final CachedAlexaSettings.FetchListener cachedAlexaSettingsCallback
                = new CachedAlexaSettings.FetchListener() {

            @Override
            public void onStartFetching() {

            }

            @Override
            public void onDoneFetching() {
                final long totalTime = System.currentTimeMillis() - startTime;
                MinervaMetricHelper.recordTimerMetrics(SettingsApplication.sInstance.getApplicationContext(),
                        "wvdtkq44",
                        "6e2b/2/02330400",
                        "alexaTimer",
                        totalTime,
                        Collections.singletonList(Pair.create(
                                "alexaTimerKey",
                                "alexaEnabledStatusFetchTime")));

                // Delivers the field rather than a captured local, so if getAlexaSetting is called
                // again before this fetch ends, the newer instance is the one returned.
                callback.onSuccess(mCachedAlexaSettings);
            }
        };
        final Callback<Boolean> isEnabledCallback = new Callback<Boolean>() {

            @Override
            public void onSuccess(final Boolean interest) {
                // A null answer means the status could not be determined, and it is reported as a
                // failure just like a disabled Alexa.
                if (interest == null) {
                    Log.e(TAG, "Alexa status unknown; aborting");
                    callback.onFailure();
                } else if (!interest) {
                    Log.e(TAG, "Alexa is not enabled; aborting");
                    callback.onFailure();
                } else {
                    mCachedAlexaSettings = new CachedAlexaSettings(cachedAlexaSettingsCallback);
                    // Fetch alexa settings from the server.
                    mCachedAlexaSettings.fetchFromServer();

                }
            }

            @Override
            public void onFailure() {
                Log.e(TAG, "Getting alexa status failed");
                callback.onFailure();
            }
        };

        // Check if alexa is enabled
        SettingsApplication instance = SettingsApplication.sInstance;
        instance.getAlexaSettingsManager().isAlexaEnabled(isEnabledCallback);
    }

}
