package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.settinghandler;

import android.content.Context;
import android.util.Log;

import com.amazon.auracastmanager.AuracastManager;
import com.amazon.tv.settings.v2.GlobalSettingsHelper;
import com.amazon.tv.settings.v2.connectivity.AuracastHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.util.Utils;

import lombok.NonNull;

/**
 * Setting handler that starts or stops Auracast streaming.
 */
public final class StartAuracastSettingHandler implements SettingHandler<Boolean> {
    public static final String TAG = Utils.getSafeTag("StartAuracastSettingHandler");
    /**
     * Cached on first use by getSetting or updateSettingAsync.
     */
    public AuracastHelper mAuracastHelper = null;

    public GlobalSettingsHelper getGlobalSettingHelper(@NonNull final Context context) {
        return new GlobalSettingsHelper(context);
    }

    /*
     * Asynchronously fetch the boolean setting.
     *
     * @param context  The current context
     * @param callback The callback that will provide the setting when fetched
     */
    @Override
    public void getSettingAsync(@NonNull final Context context, @NonNull final GetSettingCallback callback) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation.");
    }

    /*
     * Synchronously fetch the boolean setting.
     *
     * @param context The current context
     * @return The current value of the setting
     */
    @NonNull
    @Override
    public Boolean getSetting(@NonNull final Context context) {
        if (mAuracastHelper == null) {
            mAuracastHelper = AuracastHelper.getAuracastHelperInstance(context);
        }
        return mAuracastHelper.isAuracastStreaming();
    }

    /*
     * Synchronously update the boolean setting.
     *
     * @param context       The current context
     * @param settingValue  The setting to be set
     * @param updateMode    The update mode to be used
     * @param timeout       The timeout period or null if no period is specified
     *
     * @return True if the setting was set successfully
     */
    @Override
    public boolean updateSetting(@NonNull final Context context, final Boolean settingValue,
                                 @NonNull final UpdateMode updateMode, final Integer timeout) {
        throw new UnsupportedOperationException("Handler doesn't support synchronous update operation.");
    }

    /*
     * Asynchronously update the boolean setting.
     *
     * @param context       The current context
     * @param settingValue  The setting to be set
     * @param updateMode    The update mode to be used
     * @param callback      The callback that will provide the result
     */
    @Override
    public void updateSettingAsync(@NonNull final Context context, @NonNull final Boolean settingValue,
                                   @NonNull final UpdateMode updateMode, final UpdateSettingCallback callback) {
        Log.i(TAG, "Update " + SettingKey.AURACAST_TOGGLE + " to " + settingValue);
        if (mAuracastHelper == null) {
            mAuracastHelper = AuracastHelper.getAuracastHelperInstance(context);
        }
        boolean isAuracastStreamInProgress = mAuracastHelper.isAuracastStreaming();
        Log.i(TAG, "isAuracast stream in progress  : " + isAuracastStreamInProgress);

        // Enabling always calls startAuracast, even if a stream is already running.
        if (settingValue) {
            // Disabling needs both stream data and an active stream; otherwise it does nothing.
            mAuracastHelper.startAuracast();
        } else if (mAuracastHelper.mAuracastData != null && mAuracastHelper.isAuracastStreaming()) {
            // Stop the running stream only when the Auracast service is available
            int auracastId = mAuracastHelper.mAuracastData.getAuracastId();
            Log.i(AuracastHelper.TAG, "stopAuracast");
            AuracastManager auracastManager = mAuracastHelper.mAuracastManager;
            // Stopping also requires a manager instance and a connected service; if either is
            // missing, only an error is logged.
            if (auracastManager != null && AuracastHelper.mIsServiceConnected) {
                // The callback is never invoked on any path, so callers cannot tell whether the
                // start or stop took effect.
                auracastManager.stopAuracast(auracastId);
            } else {
                Log.e(AuracastHelper.TAG, "AuracastManager is not initialized");
            }
        }
    }
}
