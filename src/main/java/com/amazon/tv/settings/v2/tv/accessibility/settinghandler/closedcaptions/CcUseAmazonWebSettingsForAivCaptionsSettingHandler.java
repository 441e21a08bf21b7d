/*
 * Reads and writes an integer secure setting stored under "accessibility_captioning_aiv_subtitle"
 * through SecureSettingsHelper. An update schedules a reusable UpdateTask on the shared background
 * executor, and the task writes the value. The task reports through an UpdateTask.Callback, which
 * updateSettingAsync adapts to the caller's UpdateSettingCallback. On a successful write, the mode
 * decides whether the value is also stored in the profile and backed up. The task learns the mode
 * through the mUpdateMode field, which is set just before the task runs.
 */
package com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions;

import android.content.Context;

import com.amazon.tv.settings.v2.easyupgrade.EUBackupSettingsHelper;
import com.amazon.tv.settings.v2.profiles.ProfileSettingHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerThreadFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.settinghandler.UpdateTask;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;

import lombok.NonNull;

/**
 * Handler class to manage Amazon Web Settings captions setting
 *
 */
public final class CcUseAmazonWebSettingsForAivCaptionsSettingHandler implements SettingHandler<Integer> {
    public static final String TAG = Utils.getSafeTag(CcUseAmazonWebSettingsForAivCaptionsSettingHandler.class.getSimpleName());

    /**
     * Written on the executor thread under the mUpdateTask lock just before mUpdateTask runs,
     * so it holds the mode of the call being executed.
     */
    public UpdateMode mUpdateMode;
    /**
     * Runs on the executor thread. On success, the caller is notified first, then the profile
     * insert and backup run on that same thread according to mUpdateMode. A failed write skips
     * both and only reports failure.
     */
    public final UpdateTask<Integer> mUpdateTask = new UpdateTask<Integer>() {
        @Override
        public void execute(@NonNull Context context, @NonNull Integer settingValue, UpdateTask.Callback callback) {
            final boolean isSuccess =
                    getSecureSettingHelper(context).putInt(settingValue, "accessibility_captioning_aiv_subtitle");

            if (isSuccess) {
                if (callback != null) {
                    callback.onExecuteSuccess();
                }
                if (mUpdateMode != UpdateMode.PROFILE_SWITCH) {
                    ProfileSettingHelper.insertProfileSetting(SettingKey.CLOSED_CAPTIONS_AMAZON_WEB_SETTINGS_FOR_PV.name(),
                            settingValue.toString());
                }


                if (mUpdateMode != UpdateMode.EASYUPGRADE) {
                    // Backup AccessibilityCaptioningAivSubtitle setting to Easy-Upgrade database
                    EUBackupSettingsHelper.backupSetting("setting_cc_amazon_web_settings_for_pv",
                            settingValue.toString(), SettingKey.CLOSED_CAPTIONS_AMAZON_WEB_SETTINGS_FOR_PV);
                }
            } else {
                if (callback != null) {
                    callback.onExecuteFailed();
                }
            }
        }
    };

    /**
     * Builds a new helper on every call; reads and writes do not share an instance.
     */
    private SecureSettingsHelper getSecureSettingHelper(@NonNull Context context) {
        return new SecureSettingsHelper(context);
    }

    @Override
    public void getSettingAsync(@NonNull Context context, @NonNull GetSettingCallback callback) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation.");
    }

    @Override
    public @NonNull Integer getSetting(@NonNull Context context) {
        // The read runs synchronously on the caller's thread, while writes run on the executor.
        return getSecureSettingHelper(context).readIntFromSettingsDb(1, "accessibility_captioning_aiv_subtitle");
    }

    @Override
    public boolean updateSetting(@NonNull Context context, Integer settingValue, @NonNull UpdateMode updateMode, Integer timeoutInSecond) {
        throw new UnsupportedOperationException("Handler doesn't support synchronous update operation.");
    }

    @Override
    public void updateSettingAsync(@NonNull final Context context, @NonNull final Integer settingValue,
                                   @NonNull final UpdateMode updateMode, final UpdateSettingCallback callback) {
        SLog.i(TAG, "Update " + SettingKey.CLOSED_CAPTIONS_AMAZON_WEB_SETTINGS_FOR_PV.toString() + " to " + settingValue);
        // Maps the task's success and failure onto the caller's callback, which may be null.
        final UpdateTask.Callback updateTaskCallback = new UpdateTask.Callback() {
            @Override
            public void onExecuteSuccess() {
                if (callback != null) {
                    callback.onUpdateSuccess();
                }
            }

            @Override
            public void onExecuteFailed() {
                if (callback != null) {
                    callback.onUpdateFailed();
                }
            }
        };

        // Execute the update task in the background
        SettingHandlerThreadFactory.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // This method returns before the write happens, and the caller's callback fires
                // later on the executor thread.
                synchronized (mUpdateTask) {
                    mUpdateMode = updateMode;
                    mUpdateTask.execute(context, settingValue, updateTaskCallback);
                }
            }
        });
    }
}
