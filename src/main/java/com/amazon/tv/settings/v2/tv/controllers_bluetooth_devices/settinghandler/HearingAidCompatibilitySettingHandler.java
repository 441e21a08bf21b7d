package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.settinghandler;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.settings.v2.GlobalSettingsHelper;
import com.amazon.tv.settings.v2.connectivity.AuracastHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.util.Utils;

import lombok.NonNull;

/**
 * Reads and writes the hearing aid compatibility flag, stored as 1 or 0 under
 * "hearing_aid_setting", and restarts a running Auracast stream so the new mode applies.
 */
public final class HearingAidCompatibilitySettingHandler implements SettingHandler<Boolean> {
    public static final String TAG = Utils.getSafeTag("HearingAidCompatibilitySettingHandler");

    private GlobalSettingsHelper getGlobalSettingHelper(@NonNull final Context context) {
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
        // The helper is looked up again for the return value, so the logged value and the returned
        // value come from two separate reads.
        boolean isHearingAidCompatibilityEnabled = AuracastHelper.getAuracastHelperInstance(context).isHearingAidCompatibilityEnabled();
        Log.i(TAG, "isHearingAidCompatibilityEnabled " + isHearingAidCompatibilityEnabled);
        return AuracastHelper.getAuracastHelperInstance(context).isHearingAidCompatibilityEnabled();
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
    public void updateSettingAsync(
            @NonNull final Context context,
            @NonNull final Boolean settingValue,
            @NonNull final UpdateMode updateMode,
            final UpdateSettingCallback callback) {

        Log.i(TAG, "Update " + SettingKey.AURACAST_HEARING_AID_COMPATIBILITY + " to " + settingValue);

        // This value is only logged; it does not steer the update.
        boolean isHearingAidCompatibilityEnabled = AuracastHelper.getAuracastHelperInstance(context).isHearingAidCompatibilityEnabled();
        Log.i(TAG, "isHearingAidCompatibilityEnabled " + isHearingAidCompatibilityEnabled);

        // Store setting persistently
        boolean success = getGlobalSettingHelper(context).putInt(settingValue ? 1 : 0, "hearing_aid_setting");

        // When streaming, the new value is handed to the helper and the stream is stopped while
        // the modify flag is set; the flag must be set before the stop call so the stop is treated
        // as part of the change.
        AuracastHelper auracastHelper = AuracastHelper.getAuracastHelperInstance(context);
        if (auracastHelper.isAuracastStreaming()) {
            // Restart the running stream so the new compatibility mode takes effect
            auracastHelper.isModifyCompatibilityInProgress.set(true);
            auracastHelper.newHearingAidCompatibility = settingValue;
            // Assumes mAuracastData is non-null whenever a stream is running.
            auracastHelper.stopAuracastWhenModifyIsInProgress(auracastHelper.mAuracastData.getAuracastId());
        } else {
            // Without a running stream the value is written a second time through the helper's
            // static context.
            new GlobalSettingsHelper(AuracastHelper.mContext).putInt(settingValue ? 1 : 0, "hearing_aid_setting");
        }

        // The callback reports only the result of the first persistent write, not the stream
        // restart.
        if (callback != null) {
            if (success) {
                Log.i(TAG, "Hearing Aid Compatibility setting updated successfully, calling onUpdateSuccess");
                callback.onUpdateSuccess();
            } else {
                Log.e(TAG, "Failed to update Hearing Aid Compatibility setting, calling onUpdateFailed");
                callback.onUpdateFailed();
            }
        }
    }
}
