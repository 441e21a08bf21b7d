/*
 * Reacts to demo-mode start and stop broadcasts by resetting three privacy settings (app usage,
 * device usage and interest-based ads) together, then handing them to a background worker. Only
 * two combinations act: TERMINATE_DEMO while store mode is off turns the settings on, and
 * INITIALIZE_DEMO while store mode is on turns them off; every other case is logged and dropped.
 * The model's values are serialized inline to JSON and passed as "settings_json" to a one-time
 * work request, and the card push service is started after the work is enqueued.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.impl.WorkManagerImpl;

import com.amazon.tv.settings.v2.tv.preferences.privacy.PrivacySettingChangeWorker;
import com.amazon.tv.settings.v2.tv.preferences.privacy.PrivacySettingsModel;
import com.amazon.tv.settings.v2.tv.preferences.privacy.PrivacySettingsParser;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class StoreModeInitReceiver extends BroadcastReceiver {
    public static final String TAG = Utils.getSafeTag("StoreModeInitReceiver");

    @Override // android.content.BroadcastReceiver
    public final void onReceive(final Context context, final Intent intent) {
        if (intent == null) {
            Log.e(TAG, "Received null intent. Ignoring.");
            return;
        }
        String action = intent.getAction();
        if (!"com.amazon.tv.action.INITIALIZE_DEMO".equals(action) && !"com.amazon.tv.action.TERMINATE_DEMO".equals(action)) {
            Log.e(TAG, "Unexpected action received. Action=" + action);
            return;
        }
        // The current store mode state is compared with the action so only a real transition is
        // applied.
        boolean isStoreModeV2 = Utils.isStoreModeV2(context);
        Log.d(TAG, "Store mode state: " + isStoreModeV2);
        boolean enabled;
        if (!isStoreModeV2 && "com.amazon.tv.action.TERMINATE_DEMO".equals(action)) {
            enabled = true;
        } else {
            // Reached for the two non-transition combinations, e.g. INITIALIZE_DEMO while store
            // mode is already off, which need no change.
            if (!isStoreModeV2 || !"com.amazon.tv.action.INITIALIZE_DEMO".equals(action)) {
                Log.i(TAG, "Store mode state is already set. Ignoring.");
                return;
            }
            enabled = false;
        }
        Log.i(TAG, String.format("Will set default privacy settings enabled: %b for Store/Home Mode with action: %s", Boolean.valueOf(enabled), action));
        // Privacy setting state: 1 when enabled, 0 when disabled
        int settingState = enabled ? 1 : 0;
        PrivacySettingsModel.Builder modelBuilder = new PrivacySettingsModel.Builder();
        modelBuilder.mAppUsageSettingState = settingState;
        modelBuilder.mDeviceUsageSettingState = settingState;
        modelBuilder.mInterestBasedAdsState = settingState;
        PrivacySettingsModel model = modelBuilder.build();
        new PrivacySettingsParser();
        String settingsJson;
        try {
            // Each setting is wrapped as an object with a "value" key, so enabling yields
            // {"appUsageData":{"value":1},"deviceUsageData":{"value":1},"interestBasedAds":{"value":1}}.
            JSONObject appUsage = new JSONObject();
            appUsage.put("value", model.mAppUsageSettingState);
            JSONObject deviceUsage = new JSONObject();
            deviceUsage.put("value", model.mDeviceUsageSettingState);
            JSONObject interestBasedAds = new JSONObject();
            interestBasedAds.put("value", model.mInterestBasedAdsState);
            JSONObject settings = new JSONObject();
            settings.put("appUsageData", appUsage);
            settings.put("deviceUsageData", deviceUsage);
            settings.put("interestBasedAds", interestBasedAds);
            String advertisingId = model.mAdvertisingId;
            // The advertising id key is only added when the model holds a non-null, non-empty id;
            // otherwise it is left out of the JSON.
            if (advertisingId != null && !advertisingId.isEmpty()) {
                JSONObject advertising = new JSONObject();
                advertising.put("value", advertisingId);
                settings.put("advertisingId", advertising);
            }
            settingsJson = settings.toString();
        } catch (JSONException e) {
            SLog.wtf(PrivacySettingsParser.TAG, "Exception when trying to serialize privacy settings object.", e);
            // The work is still scheduled below in this case, carrying a null "settings_json"
            // value.
            settingsJson = null;
        }
        Data.Builder builder = new Data.Builder();
        builder.putString("settings_json", settingsJson);
        Data inputData = builder.build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PrivacySettingChangeWorker.class)
                .setInputData(inputData)
                .build();
        // A plain enqueue with no unique name, so every broadcast that passes the checks schedules
        // its own work request.
        WorkManagerImpl.getInstance(context).enqueue(request);
        Log.i(TAG, "Store mode privacy settings work scheduled");
        Utils.startCardPushService(context);
    }
}
