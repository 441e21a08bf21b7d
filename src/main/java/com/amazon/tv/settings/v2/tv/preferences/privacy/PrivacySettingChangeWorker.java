/*
 * Background job that applies privacy settings sent as JSON in its input data. doWork parses the
 * JSON into a model. For each state that is not the parser's unknown value, it starts an
 * asynchronous update through the setting handler for that key. It then resets the advertising id,
 * stores a new one or leaves it alone. The job reports success once the updates are started, not
 * when they finish; their outcome is only logged by the callbacks.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import amazon.app.ads.AdvertisingIdManager;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;

/**
 * Applies privacy settings given as JSON under "settings_json" (from the cloud through
 * PrivacySettingChangeReceiver, or from StoreModeInitReceiver), the way
 * PrivacySettingChangeHandlerService does for its intent.
 */
public final class PrivacySettingChangeWorker extends Worker {
    private static final String TAG = Utils.getSafeTag(PrivacySettingChangeWorker.class.getSimpleName());

    public PrivacySettingChangeWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        // A missing key fails the job without retry, as does JSON the parser rejects.
        String settingsJson = getInputData().getString("settings_json");
        if (settingsJson == null) {
            SLog.e(TAG, "Settings Json is null");
            return Result.failure();
        }
        PrivacySettingsModel model = PrivacySettingsParser.from(settingsJson);
        if (model == null) {
            SLog.e(TAG, "Privacy setting model is null.");
            return Result.failure();
        }
        Context context = getApplicationContext();
        if (model.mAppUsageSettingState != PrivacySettingsParser.UNKNOWN_STATE_VALUE) {
            updateSetting(context, SettingKey.COLLECT_APP_USAGE_DATA, model.mAppUsageSettingState);
        }
        if (model.mDeviceUsageSettingState != PrivacySettingsParser.UNKNOWN_STATE_VALUE) {
            updateSetting(context, SettingKey.DEVICE_USAGE_DATA, model.mDeviceUsageSettingState);
        }
        if (model.mInterestBasedAdsState != PrivacySettingsParser.UNKNOWN_STATE_VALUE) {
            // Interest-based ads takes a boolean: state 1 becomes true, and any other known state
            // becomes false.
            updateSetting(context, SettingKey.INTEREST_BASED_ADS, model.mInterestBasedAdsState == 1);
        }
        // Null leaves the id as it is. An empty string resets it through the platform's
        // advertising id service, and any other string is stored as the new id.
        if (model.mAdvertisingId == null) {
            Log.i(TAG, "Advertising id is missing from model.");
        } else if (model.mAdvertisingId.isEmpty()) {
            PrivacySettingHelper.resetAdvertisingID(context,
                    (AdvertisingIdManager) context.getSystemService("AdvertisingIdManagerService"));
        } else {
            PrivacySettingHelper.updateAdvertisingID(context, model.mAdvertisingId);
        }
        return Result.success();
    }

    /**
     * Fire-and-forget: the update runs in SERVICE mode and its callback only logs the result, so
     * doWork neither waits for it nor fails when it fails.
     */
    private static void updateSetting(Context context, final SettingKey settingKey, Object value) {
        SettingHandler settingHandler = SettingHandlerFactory.getInstance().getHandler(settingKey);
        settingHandler.updateSettingAsync(context, value, UpdateMode.SERVICE, new SettingHandler.UpdateSettingCallback() {
            @Override
            public void onUpdateSuccess() {
                SLog.i(TAG, "Settings update success for setting : " + settingKey);
            }

            @Override
            public void onUpdateFailed() {
                SLog.e(TAG, "Settings update failed for setting : " + settingKey);
            }
        });
    }
}
