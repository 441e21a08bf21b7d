package com.amazon.tv.settings.v2.tv.display_sounds.audio.settinghandler;

import amazon.media.AmazonAudioManager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.profiles.ProfileSettingHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerThreadFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Setting handler for Dialogue Enhancer setting.
 */
public final class DialogueEnhancerSettingHandler implements SettingHandler {

    public final AmazonAudioManager mAmazonAudioManager;
    public static final String TAG =
            Utils.getSafeTag(DialogueEnhancerSettingHandler.class.getSimpleName());
    public final ThreadPoolExecutor mExecutorService = SettingHandlerThreadFactory.EXECUTOR;
    public UpdateMode mUpdateMode;

    @SuppressLint("ServiceCast")
    public DialogueEnhancerSettingHandler() {
        Context context = SettingsApplication.sInstance.getApplicationContext();
        // From build version 34 on the manager stays null, so reads return false and every update
        // fails.
        if (!Utils.isBuildVersion34orLater()) {
            mAmazonAudioManager = (AmazonAudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        } else {
            mAmazonAudioManager = null;
        }
    }

    /**
     * Disables Dialogue Boost if it is enabled, if it is not enabled, method will be a no-op.
     * @param context the application's context
     * @param updateMode the current update mode of this update
     */
    public boolean disableDialogueBoost(Context context, UpdateMode updateMode) {
        // Disable Dialogue Boost if enabled
        boolean result = true;

        // If feature is not supported or feature is not enabled, return
        // which will allow Dolby Dialogue Enhancer to be updated
        if (!Utils.deviceSupportsDialogueBoost() || !Utils.isDialogueBoostEnabled(context)) {
            return result;
        }

        SettingHandler dialogueBoostHandler =
                SettingHandlerFactory.getInstance().getHandler(SettingKey.DIALOGUE_BOOST);

        Log.w(TAG, "Dialogue Boost is enabled, will disable Dialogue Boost before " +
                "updating Dolby Dialogue Enhancer");
        // Writing 0 runs Dialogue Boost's own update, which disables the enhancer again only if it
        // reads as enabled; the enhancer is not yet set here, so that check normally finds it off.
        result = dialogueBoostHandler.updateSetting(context,  0, updateMode, null);

        return result;
    }

    /**
     * Updates the Dolby Dialogue Enhancer value and, unless switching profiles,
     * stores it in the profile settings.
     * @param newValue the new value of the setting
     */
    public boolean updateDolbyDialogueEnhancerValue(Boolean newValue) {
        String tag = DialogueEnhancerSettingHandler.TAG;

        Log.i(tag, "Updating Dolby Dialogue Enhancer to: " + newValue);
        // Reaching this means the device is on build 34 or later.
        if (mAmazonAudioManager == null) {
            Log.wtf(tag, "Amazon Audio Manager is null, Cannot update Dolby Dialogue Enhancer");
            return false;
        }

        // 2 identifies the Dolby Dialogue Enhancer feature
        int result = mAmazonAudioManager
                .setAdvancedAudioSettingState(2, newValue);

        if (result != 0) {
            Log.wtf(tag, "Updating Dolby Dialogue Enhancer to: " + newValue + " failed, with "
                    + "Amazon Audio Manager response: " + result);
            return false;
        }

        // Profile switches apply stored values, so writing them back is skipped; mUpdateMode is
        // set by the caller just before this runs.
        if (mUpdateMode != UpdateMode.PROFILE_SWITCH) {
            ProfileSettingHelper.insertProfileSetting(SettingKey.DIALOGUE_ENHANCER.name(),
                    newValue.toString());
        }

        return true;
    }

    @Override
    public void updateSettingAsync(
            Context context,
            Object newValue,
            UpdateMode updateMode,
            UpdateSettingCallback dialogueEnhancerSettingCallback) {

        Boolean safeValue = (Boolean) newValue;

        Log.i(TAG, "Updating Dolby Dialogue Enhancer Setting asynchronously to: " + safeValue +
                " with update mode: " + updateMode);
        // First, disable Dialogue Boost, if things work as expected
        // then Dolby Dialogue Enhancer can be updated
        mExecutorService.execute(() -> {

            boolean couldDialogueBoostBeDisabled = disableDialogueBoost(context, updateMode);

            if (!couldDialogueBoostBeDisabled) {
                Log.e(TAG,
                        "Dialogue Boost could not be disabled, cancelling Dolby Dialogue Enhancer update");
                if (dialogueEnhancerSettingCallback != null) {
                    dialogueEnhancerSettingCallback.onUpdateFailed();
                }
                return;
            }

            Log.i(TAG,
                    "Dialogue Boost has been successfully disabled or is unsupported in this device, " +
                            "will now update Dolby Dialogue Enhancer");

            boolean updateSucceeded;
            // Set inside the task, together with the update, because
            // updateDolbyDialogueEnhancerValue reads the field, not the argument.
            synchronized (this) {
                mUpdateMode = updateMode;
                updateSucceeded = updateDolbyDialogueEnhancerValue(safeValue);
            }

            if (dialogueEnhancerSettingCallback != null) {
                if (updateSucceeded) {
                    dialogueEnhancerSettingCallback.onUpdateSuccess();
                } else {
                    dialogueEnhancerSettingCallback.onUpdateFailed();
                }
            }
        });
    }

    @Override
    public void getSettingAsync(Context context, GetSettingCallback getSettingCallback) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation");
    }

    @Override
    public boolean updateSetting(Context context, Object newSettingValue, UpdateMode updateMode, Integer timeout) {
        Boolean safeSettingValue = (Boolean) newSettingValue;

        Log.i(TAG, "Updating Dolby Dialogue Enhancer Setting synchronously to: " + safeSettingValue +
                " with update mode: " + updateMode);
        mUpdateMode = updateMode;

        // First, disable Dialogue Boost, if things work as expected
        // then Dolby Dialogue Enhancer can be updated
        boolean couldDialogueBoostBeDisabled = disableDialogueBoost(context, updateMode);

        if (!couldDialogueBoostBeDisabled) {
            Log.e(TAG,
                    "Dialogue Boost could not be disabled, cancelling Dolby Dialogue Enhancer update");
            return false;
        }

        long startMillis = System.currentTimeMillis();
        boolean result = updateDolbyDialogueEnhancerValue(safeSettingValue);
        Log.d(TAG, "Dolby Dialogue Enhancer update completed in " +
                (System.currentTimeMillis() - startMillis) + "ms");
        return result;
    }

    @Override
    public Object getSetting(Context context) {
        // Short-circuits to false when the manager is null, so this never returns null.
        return mAmazonAudioManager != null &&
                mAmazonAudioManager.getAdvancedAudioSettingState(2);
    }
}
