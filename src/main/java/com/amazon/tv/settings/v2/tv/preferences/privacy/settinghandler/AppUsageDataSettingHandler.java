/*
 * Reads and writes the app usage data upload flag, an integer kept in a secure setting. Only
 * synchronous reads and asynchronous writes are supported; the other two operations throw.
 * updateSettingAsync wraps the caller's callback, then queues a task on the shared settings
 * executor. Holding the handler's lock, that task records the update mode and runs mUpdateTask,
 * which writes the value, backs it up unless the mode is EASYUPGRADE, and reports the result
 * through the wrapped callback.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy.settinghandler;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.settings.v2.easyupgrade.EUBackupSettingsHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerThreadFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.settinghandler.UpdateTask;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.tv.preferences.privacy.PrivacySettingHelper;
import com.amazon.tv.settings.v2.util.Utils;

/**
 * Setting handler to handle AppUsageData value.
 * The setting is stored on a secure setting.
 */
public final class AppUsageDataSettingHandler implements SettingHandler {
    public static final String TAG = Utils.getSafeTag(AppUsageDataSettingHandler.class.getSimpleName());
    /**
     * Set by each updateSettingAsync task on the executor thread, under the handler lock, just
     * before it runs the update task that reads it.
     */
    public UpdateMode mUpdateMode;

    /**
     * Runs on the executor thread inside the handler's lock, and the callbacks it invokes also run
     * synchronously inside that lock.
     */
    public final UpdateTask mUpdateTask = new UpdateTask() {

        @Override
        public final void execute(final Context context, final Object valueToUpdate, final Callback callback) {
            final Integer newValue = (Integer) valueToUpdate;
            Log.i(TAG, "Update " + SettingKey.COLLECT_APP_USAGE_DATA + " to " + newValue);

            SecureSettingsHelper appUsageDataSettingsHelper = new SecureSettingsHelper(context);
            boolean success = appUsageDataSettingsHelper.putInt(newValue, "USAGE_METRICS_UPLOAD_ENABLED");
            // A failed write ends the task before the backup, so a value that was not stored is
            // never backed up or broadcast.
            if (!success) {
                callback.onExecuteFailed();
                return;
            }

            // Easy upgrade - backup settings
            if (mUpdateMode != UpdateMode.EASYUPGRADE) {
                // Skipped when the mode is EASYUPGRADE. In every other mode the new value is
                // backed up as its decimal string, e.g. 0 becomes "0".
                EUBackupSettingsHelper.backupSetting("setting_collect_app_usage_data",
                        newValue.toString(), SettingKey.COLLECT_APP_USAGE_DATA);
            }

            // Success is reported only after both the write and the backup step have passed.
            callback.onExecuteSuccess();

        }
    };

    @Override
    public final Object getSetting(final Context context) {
        // Reads on the caller's thread from the same secure key the update task writes, without
        // taking the handler lock.
        SecureSettingsHelper appUsageDataSettingHelper = new SecureSettingsHelper(context);
        return appUsageDataSettingHelper.readIntFromSettingsDb(1, "USAGE_METRICS_UPLOAD_ENABLED");
    }

    @Override
    public final void getSettingAsync(final Context context, final GetSettingCallback response) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation");
    }

    @Override
    public final boolean updateSetting(final Context context, final Object newValue, UpdateMode updateMode, Integer timeout) {
        throw new UnsupportedOperationException("Handler doesn't support synchronous update operation.");
    }

    @Override
    public final void updateSettingAsync(final Context context, final Object newValue, final UpdateMode updateMode,
                                   final UpdateSettingCallback updateSettingCallback) {
        // The cast runs on the caller's thread, so a value that is not an Integer throws here
        // before anything is queued.
        final Integer newUploadEnabledValue = (Integer) newValue;
        UpdateTask.Callback taskCallback = new UpdateTask.Callback() {

            @Override
            public final void onExecuteSuccess() {
                // Other components learn of the change only after a successful write, and receive
                // the value as a string. The caller's callback follows and may be null.
                PrivacySettingHelper.broadcastPrivacySettingChange(context, "settingsApp", "appUsageData",
                        String.valueOf(newUploadEnabledValue));
                if (updateSettingCallback != null) {
                    updateSettingCallback.onUpdateSuccess();
                }
            }

            @Override
            public final void onExecuteFailed() {
                if (updateSettingCallback != null) {
                    updateSettingCallback.onUpdateFailed();
                }
            }
        };
        SettingHandlerThreadFactory.EXECUTOR.execute(new Runnable() {
            @Override
            public final void run() {
                // Locking the handler serializes the queued updates, so another update cannot
                // replace mUpdateMode between the moment it is set and the moment mUpdateTask
                // reads it.
                synchronized (AppUsageDataSettingHandler.this) {
                    mUpdateMode = updateMode;
                    mUpdateTask.execute(context, newUploadEnabledValue, taskCallback);
                }
            }
        });
    }
}
