package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.settinghandler;

import android.content.Context;
import android.util.Log;

import com.amazon.auracastmanager.LeAuracastData;
import com.amazon.tv.settings.v2.connectivity.AuracastHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.Utils;

import lombok.NonNull;

/**
 * Exposes whether the current Auracast stream is encrypted as a boolean setting; only synchronous
 * get and asynchronous update are supported, the other two calls throw.
 */
public final class EncryptAuracastSettingHandler implements SettingHandler<Boolean> {
    public static final String TAG = Utils.getSafeTag("EncryptAuracastSettingHandler");
    public AuracastHelper mAuracastHelper = null;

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
        // The helper is fetched lazily on first use and cached in this handler instance for later
        // calls.
        if (mAuracastHelper == null) {
            mAuracastHelper = AuracastHelper.getAuracastHelperInstance(context);
        }
        // With no Auracast data available the setting reads as not encrypted.
        boolean isAuracastStreamEncrypted = false;
        LeAuracastData auracastData = mAuracastHelper.mAuracastData;
        if (auracastData != null) {
            isAuracastStreamEncrypted = auracastData.isStreamEncrypted();
        }
        if (isAuracastStreamEncrypted) {
            Log.i(TAG, "isAuracastStreamEncrypted true ");
            return true;
        } else {
            Log.i(TAG, "isAuracastStreamEncrypted false ");
            return false;
        }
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
        Log.i(TAG, "Update " + SettingKey.AURACAST_ENCRYPTION + " to " + settingValue);
        if (mAuracastHelper == null) {
            mAuracastHelper = AuracastHelper.getAuracastHelperInstance(context);
        }
        // The encryption state read here is only logged; the branch below depends solely on the
        // requested value.
        LeAuracastData mAuracastData = mAuracastHelper.mAuracastData;

        boolean isAuracastStreamEncrypted = false;
        if (mAuracastData != null) {
            isAuracastStreamEncrypted = mAuracastData.isStreamEncrypted();
        }
        Log.i(TAG, "isAuracastStreamEncrypted " + isAuracastStreamEncrypted);
        // The helper restarts the stream with the change only when there is one, the service is
        // connected and no other code change is under way; it says whether it did.
        final boolean accepted;
        // Turning encryption on passes a code to the helper, while turning it off passes null.
        if (settingValue) {
            // Reuse the stored code, or generate a new one if none is available
            SecureSettingsHelper secureSettingsHelper = AuracastHelper.mSecureSettingsHelper;
            String auracastCode;
            // Without the secure settings helper a fresh code is generated on every enable, so the
            // broadcast code can change between enables.
            if (secureSettingsHelper == null) {
                auracastCode = Utils.getNewAuracastCode();
            } else {
                auracastCode = secureSettingsHelper.getString("auracast_code_setting");
                if (auracastCode == null) {
                    auracastCode = Utils.getNewAuracastCode();
                }
            }
            accepted = mAuracastHelper.modifyAuracastCode(auracastCode);
        } else {
            accepted = mAuracastHelper.modifyAuracastCode(null);
        }
        if (callback != null) {
            if (accepted) {
                callback.onUpdateSuccess();
            } else {
                callback.onUpdateFailed();
            }
        }
    }
}
