/*
 * Acts only on the UPDATE_METRIC_UNITS action and only when the country of residence is "CA". It
 * fetches the Alexa device preferences, then has the metric units setting handler run an
 * asynchronous update in service mode. The fetched CachedAlexaSettings reaches the handler through
 * its mCachedAlexaSettings field, assigned just before the update starts.
 */
package com.amazon.tv.settings.v2.alexa;

import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.tv.preferences.settinghandler.MetricUnitsSettingHandler;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.util.UserLocationManager;

/**
 * Service that handles incoming intents for Metric Units.
 */
public class UpdateMetricUnitsService extends JobIntentService {

    public static final String TAG = Utils.getSafeTag("UpdateMetricUnitsService");

    /**
     * Cache for alexa settings.
     */
    public CachedAlexaSettings mAlexaSettings;

    @Override
    public final void onHandleWork(Intent intent) {
        if (!"com.amazon.tv.settings.action.UPDATE_METRIC_UNITS".equals(intent.getAction())) {
            Log.w(TAG, "Unknown action. Returning.");
            return;
        }
        // Any other country, or a null result, logs and stops without fetching.
        if (!"CA".equals(UserLocationManager.getCountryOfResidence())) {
            Log.i(TAG, "No update required");
            return;
        }
        Log.i(TAG, "Requested to update Metric Units");
        mAlexaSettings = new CachedAlexaSettings(mDevicePrefsFetchCallback);
        mAlexaSettings.fetchFromServer();

    }

    public final CachedAlexaSettings.FetchListener mDevicePrefsFetchCallback =
            new CachedAlexaSettings.FetchListener() {

                // Nothing needs to happen before the fetch.
                @Override
                public void onStartFetching() {

                }

                @Override
                public void onDoneFetching() {
                    Log.i(TAG, "Finished device preferences fetch.");
                    MetricUnitsSettingHandler handler;
                    // The factory's handler for METRIC_UNITS must be a MetricUnitsSettingHandler,
                    // or this cast throws.
                    handler = (MetricUnitsSettingHandler) SettingHandlerFactory.getInstance().getHandler(SettingKey.METRIC_UNITS);
                    // Assigned before updateSettingAsync, so the handler holds the settings object
                    // whose fetch just finished when the update begins.
                    handler.mCachedAlexaSettings = mAlexaSettings;
                    // Passes the application context rather than the job service itself.
                    handler.updateSettingAsync(
                            UpdateMetricUnitsService.this.getApplicationContext(),
                            true,
                            UpdateMode.SERVICE,
                            null);
                }
            };
}
