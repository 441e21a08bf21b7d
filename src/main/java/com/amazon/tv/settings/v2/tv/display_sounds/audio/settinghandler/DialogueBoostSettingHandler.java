/*
 * Applies a Dialogue Boost level from 0 to 5 by writing an audio parameter through AudioManager,
 * then reads the parameter back to confirm it. Both update paths first call
 * disableAdvancedAudioFeatures, which looks up the Dialogue Enhancer and Volume Leveler handlers
 * through SettingHandlerFactory and switches off each one that reports true. The Boost value is
 * written only when both of those steps succeed. The async path does the same work as one task on
 * the executor and reports the outcome through the optional callback. Async reads are not
 * supported.
 */
package com.amazon.tv.settings.v2.tv.display_sounds.audio.settinghandler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerThreadFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Setting handler for Dialogue Boost setting.
 */
public final class DialogueBoostSettingHandler implements SettingHandler {

    public static final String TAG =
            Utils.getSafeTag(DialogueBoostSettingHandler.class.getSimpleName());
    /**
     * Refers to the static SettingHandlerThreadFactory.EXECUTOR, so tasks from this handler share
     * a queue with any other handler that uses the same executor, such as the Dialogue Enhancer
     * handler.
     */
    public final ThreadPoolExecutor mExecutorService = SettingHandlerThreadFactory.EXECUTOR;

    public final AudioManager mAudioManager;

    @SuppressLint("ServiceCast")
    public DialogueBoostSettingHandler() {
        Context context = SettingsApplication.sInstance.getApplicationContext();
        // Resolved once, from the application context rather than the caller's context, so every
        // get and update on this handler instance uses the same AudioManager.
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Disables Dolby Dialogue Enhancer and Volume Leveler to a false state so that Dialogue Boost
     * state updates correctly.
     * @param context the application's context
     * @param updateMode the update mode of the setting update, atomic or profile switch
     */
    public static boolean disableAdvancedAudioFeatures(Context context, UpdateMode updateMode) {

        // Starts as true, so if neither feature is enabled, no update is attempted and the method
        // returns true.
        boolean result = true;

        // Disable Dolby Dialogue Enhancer If Enabled
        SettingHandler dialogueEnhancerSettingHandler =
                SettingHandlerFactory.getInstance().getHandler(SettingKey.DIALOGUE_ENHANCER);
        boolean isDialogueEnhancerEnabled =
                Boolean.TRUE.equals(dialogueEnhancerSettingHandler.getSetting(context));
        if (isDialogueEnhancerEnabled) {
            Log.i(TAG, "Dolby Dialogue Enhancer is enabled, will disable it before updating Dialogue Boost value");
            // The feature is only turned off and is never restored afterwards, and the caller's
            // updateMode is passed through unchanged.
            result = dialogueEnhancerSettingHandler.updateSetting(context, Boolean.FALSE, updateMode, null);
        } else {
            Log.i(TAG, "Dolby Dialogue Enhancer is disabled, will proceed with Dialogue Boost update");
        }

        // Stops before Volume Leveler is touched, so a failure here leaves both other features in
        // their earlier state.
        if (!result) {
            Log.e(TAG, "Could not disable Dolby Dialogue Enhancer, will not update Dialogue Boost");
            return false;
        }

        // Disable Volume Leveler If Enabled
        SettingHandler volumeLevelerSettingHandler =
                SettingHandlerFactory.getInstance().getHandler(SettingKey.VOLUME_LEVELER);
        boolean isVolumeLevelerEnabled =
                Boolean.TRUE.equals(volumeLevelerSettingHandler.getSetting(context));
        if (isVolumeLevelerEnabled) {
            Log.i(TAG, "Volume Leveler is enabled, will disable it before updating Dialogue Boost value");
            result = volumeLevelerSettingHandler.updateSetting(context, Boolean.FALSE, updateMode, null);
        } else {
            Log.i(TAG, "Volume Leveler is disabled, will proceed with Dialogue Boost update");
        }

        if (!result) {
            Log.e(TAG, "Could not disable Volume Leveler, will not update Dialogue Boost value");
            return false;
        }

        // Only reached when result is true, because both failure branches return early.
        return result;
    }

    /**
     * Updates the Dialogue Boost value using parameter 'Amazon_Dialog_Enhancer'
     * @param context the application's Context object
     * @param newValue the new value of the Dialogue Boost setting
     */
    public boolean updateDialogueBoostValue(Context context, int newValue) {
        String tag = DialogueBoostSettingHandler.TAG;
        Log.i(tag, "Updating Dialogue Boost Setting to: " + newValue);

        String dialogueBoostFeatureParamString = "Amazon_Dialog_Enhancer";
        // Produces a string such as "Amazon_Dialog_Enhancer=3". The write itself returns nothing,
        // so success is judged only by the read-back that follows.
        mAudioManager.setParameters(dialogueBoostFeatureParamString + "=" + newValue);

        Integer actualValue = getSetting(context);
        // actualValue is unboxed for the comparison. getSetting returns -1 when the reply is null
        // or unrecognised, and -1 never matches a value from 0 to 5, so a failed read is reported
        // as a failed update.
        if (actualValue != newValue) {
            Log.e(tag, "Could not update Dialogue Boost, expected value was "
                    + newValue
                    + " but actual value is "
                    + actualValue);
            return false;
        }

        return true;
    }

    @Override
    public void updateSettingAsync(
            Context context,
            Object newValue,
            UpdateMode updateMode,
            UpdateSettingCallback dialogueBoostUpdateSettingCallback) {

        // A non-Integer value throws ClassCastException, and null throws NullPointerException
        // during unboxing. Either exception is thrown on the caller's thread, before the range
        // check runs.
        int safeValue = (Integer) newValue;

        // Verify new value is valid
        int minSupportedValue = 0;
        int maxSupportedValue = 5;
        // Accepts 0 through 5 inclusive. For example, 5 passes, while 6 or -1 fails before
        // anything is queued.
        boolean isNewValueInvalid =
                !(safeValue >= minSupportedValue && safeValue <= maxSupportedValue);

        // If new value is invalid, call failure callback immediately and return
        if (isNewValueInvalid) {
            Log.e(TAG, "Cannot update Dialogue Boost value, the new value is invalid: " + newValue);
            if (dialogueBoostUpdateSettingCallback != null) {
                // The failure callback runs synchronously on the caller's thread, while every
                // other callback runs on an executor thread.
                dialogueBoostUpdateSettingCallback.onUpdateFailed();
            }
            return;
        }

        Log.i(TAG, "Updating Dialogue Boost Setting asynchronously to: " + newValue +
                " with update mode: " + updateMode);
        // Disable Dolby Dialogue Enhancer and Volume Leveler asynchronously
        // and only update Dialogue Boost value if those steps succeed
        this.mExecutorService.execute(() -> {
            // Disable Dolby Dialogue Enhancer and Volume Leveler asynchronously
            boolean couldAdvancedAudioFeaturesBeDisabled =
                    disableAdvancedAudioFeatures(context, updateMode);
            // Both steps run in order inside the same task, so the Boost write never starts before
            // the other features have been switched off.
            if (couldAdvancedAudioFeaturesBeDisabled) {
                // If scheduled tasks worked as expected, update Dialogue Boost Value
                boolean didUpdateFeatureSuccessfully = updateDialogueBoostValue(context, safeValue);

                // Exactly one of these two branches fires, so the callback receives a single
                // outcome. A null callback means the result is only logged.
                if (didUpdateFeatureSuccessfully && dialogueBoostUpdateSettingCallback != null) {
                    dialogueBoostUpdateSettingCallback.onUpdateSuccess();
                }

                if (!didUpdateFeatureSuccessfully && dialogueBoostUpdateSettingCallback != null) {
                    dialogueBoostUpdateSettingCallback.onUpdateFailed();
                }

            } else if (dialogueBoostUpdateSettingCallback != null) {
                dialogueBoostUpdateSettingCallback.onUpdateFailed();
            }
        });
    }

    @Override
    public void getSettingAsync(Context context, GetSettingCallback getSettingCallback) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation");
    }

    @Override
    public boolean updateSetting(Context context, Object newValue, UpdateMode updateMode, Integer timeout) {
        // Validation matches the async path, but an invalid value here returns false instead of
        // invoking a callback.
        int safeValue = (Integer) newValue;
        // Verify new value is valid
        int minSupportedValue = 0;
        int maxSupportedValue = 5;
        boolean isNewValueInvalid =
                !(safeValue >= minSupportedValue && safeValue <= maxSupportedValue);

        // If new value is invalid, log it and return failure
        if (isNewValueInvalid) {
            Log.e(TAG, "Cannot update Dialogue Boost value, the new value is invalid: " + newValue);
            return false;
        }

        Log.i(TAG, "Updating Dialogue Boost Setting synchronously to: " + newValue +
                " with update mode: " + updateMode);

        boolean couldAdvancedAudioFeaturesBeDisabled =
                disableAdvancedAudioFeatures(context, updateMode);
        // Returns false without writing Dialogue Boost. The timeout argument is never consulted
        // anywhere in this method.
        if (!couldAdvancedAudioFeaturesBeDisabled) {
            Log.e(TAG, "Advanced Audio features cannot be disabled, will not update Dialogue Boost");
            return false;
        }

        // Only the parameter write and its read-back are timed; the time spent disabling the other
        // features is excluded.
        long startMillis = System.currentTimeMillis();
        boolean result = updateDialogueBoostValue(context, safeValue);
        Log.d(TAG, "Dialogue Boost update completed in " +
                (System.currentTimeMillis() - startMillis) + "ms");
        return result;
    }

    @Override
    public Integer getSetting(Context context) {
        String tag = DialogueBoostSettingHandler.TAG;
        final String audioParam = "Amazon_Dialog_Enhancer";

        // The reply is expected in "key=value" form, and that form is what the switch cases below
        // match against.
        String audioDialogEnhancerValue = mAudioManager.getParameters(audioParam);
        if (audioDialogEnhancerValue == null) {
            Log.e(tag, "Audio manager's response is null when getting Dialogue Boost Setting value");
            return -1;
        }

        // Each reply maps to its numeric suffix, so "Amazon_Dialog_Enhancer=2" returns 2. A string
        // switch on a null value would throw, which is why the null check above has to come first.
        switch (audioDialogEnhancerValue) {
            case audioParam + "=0":
                return 0;
            case audioParam + "=1":
                return 1;
            case audioParam + "=2":
                return 2;
            case audioParam + "=3":
                return 3;
            case audioParam + "=4":
                return 4;
            case audioParam + "=5":
                return 5;
            default:
                // For values other than the valid ones, return failure
                Log.e(tag, "Invalid Dialogue Boost value received from Audio Manager.\n" +
                        "Value received is: " + audioDialogEnhancerValue);
                // -1 is the error sentinel for this method. It lies outside the valid range, so
                // both update paths treat it as a mismatch.
                return -1;
        }
    }
}
