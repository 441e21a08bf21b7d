/*
 * Turns closed captions on or off by delegating both the device copy and the cloud copy of the
 * setting to one ClosedCaptionChangeHandler, and reads the state back through the same handler by
 * blocking on its future. After the update calls, the mode decides whether the value is stored in
 * the profile on a background executor and whether it is backed up. Only the blocking read and the
 * asynchronous update are supported; the other two entry points always throw.
 */
package com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions;

import android.content.Context;

import com.amazon.tv.settings.v2.alexa.SettingChangeHandler;
import com.amazon.tv.settings.v2.easyupgrade.EUBackupSettingsHelper;
import com.amazon.tv.settings.v2.profiles.ProfileSettingHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerThreadFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.tv.accessibility.ClosedCaptionChangeHandler;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.concurrent.ExecutionException;

import lombok.NonNull;

/**
 * Handler class to manage closed caption toggle (ON / OFF) setting
 *
 */
public final class CcToggleSettingHandler implements SettingHandler<Boolean> {
    public static final String TAG = Utils.getSafeTag(CcToggleSettingHandler.class.getSimpleName());

    /**
     * One instance per handler, shared by reads and updates.
     */
    public final ClosedCaptionChangeHandler mClosedCaptionsChangeHandler = new ClosedCaptionChangeHandler();

    @Override
    public void getSettingAsync(@NonNull Context context, @NonNull GetSettingCallback callback) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation.");
    }

    @Override
    public @NonNull Boolean getSetting(@NonNull Context context) {
        try {
            // Blocks the calling thread until the future completes, then casts its result to
            // Boolean. An interruption or a failure inside the future is rethrown as an unchecked
            // RuntimeException.
            return mClosedCaptionsChangeHandler.getDeviceSettingValue(context).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException("Exception while getting closed caption value", e);
        }
    }

    @Override
    public boolean updateSetting(@NonNull Context context, Boolean settingValue, @NonNull UpdateMode updateMode, Integer timeoutInSecond) {
        throw new UnsupportedOperationException("Handler doesn't support synchronous update operation.");
    }

    @Override
    public void updateSettingAsync(@NonNull final Context context, @NonNull final Boolean settingValue,
                                   @NonNull final UpdateMode updateMode, final UpdateSettingCallback callback) {
        // The device setting is updated before the cloud setting. Both calls are made on the
        // caller's thread.
        SLog.i(TAG, "Update " + SettingKey.CLOSED_CAPTIONS_TOGGLE.toString() + " to " + settingValue);

        // Update the device setting
        mClosedCaptionsChangeHandler.updateDeviceSetting(context, settingValue, (SettingChangeHandler.Callback) null);
        // Update the cloud setting
        mClosedCaptionsChangeHandler.updateCloudSetting(context, settingValue);

        // Invoke Update API success callback
        if (callback != null) {
            // Success is reported right after both calls return, without waiting for any result,
            // because the device update is given a null callback. This method never calls
            // onUpdateFailed.
            callback.onUpdateSuccess();
        }

        // Store the selected value as a profile setting
        if (updateMode != UpdateMode.PROFILE_SWITCH) {
            // Skipped in PROFILE_SWITCH mode, so applying a profile's value does not insert it
            // back into the profile. The insert runs later on the shared executor.
            SettingHandlerThreadFactory.EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    ProfileSettingHelper.insertProfileSetting(
                            SettingKey.CLOSED_CAPTIONS_TOGGLE.name(),
                            settingValue.toString());
                }
            });
        }

        if (updateMode != UpdateMode.EASYUPGRADE) {
            // Skipped in EASYUPGRADE mode. The value is backed up under "setting_cc_state" as the
            // string "true" or "false".
            EUBackupSettingsHelper.backupSetting(
                    "setting_cc_state", settingValue.toString(), SettingKey.CLOSED_CAPTIONS_TOGGLE);
        }
    }
}
