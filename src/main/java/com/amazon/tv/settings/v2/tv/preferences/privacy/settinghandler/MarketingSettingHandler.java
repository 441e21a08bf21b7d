/*
 * Stores the device usage data marketing flag as an integer in secure settings, and updates it
 * only asynchronously. updateSettingAsync casts the input, wraps the caller's callback so a
 * success first broadcasts the change, then queues a job on the shared handler executor. That job,
 * holding the handler's lock, records the update mode and runs mUpdateTask, which writes the
 * value, backs it up unless the mode is EASYUPGRADE, and reports the result. Synchronous updates
 * and asynchronous reads throw UnsupportedOperationException.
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

public final class MarketingSettingHandler implements SettingHandler {
    /**
     * Set by each task queued from updateSettingAsync on the executor thread, just before that
     * task's update runs.
     */
    public UpdateMode mUpdateMode;
    /**
     * Runs synchronously on the executor thread inside the handler lock, so the mUpdateMode read
     * below is the one set for this same update.
     */
    public final UpdateTask mUpdateTask =
            new UpdateTask() {
                @Override
                public final void execute(
                        final Context context, Object input, UpdateTask.Callback callback) {
                    Integer marketingEnabled = (Integer) input;
                    Log.i(TAG, "Update "
                            + SettingKey.DEVICE_USAGE_DATA.toString()
                            + " to " + marketingEnabled);

                    final boolean result =
                            new SecureSettingsHelper(context)
                                    .putInt(
                                            marketingEnabled,
                                            "usage_metrics_marketing_enabled");
                    // A failed write reports failure and returns, so neither the backup nor the
                    // privacy broadcast happens.
                    if (!result) {
                        callback.onExecuteFailed();
                        return;
                    }

                    // Values applied by an easy upgrade restore are not backed up again; any other
                    // mode stores the value as text, so 1 becomes "1".
                    if (mUpdateMode != UpdateMode.EASYUPGRADE) {
                        EUBackupSettingsHelper.backupSetting("setting_device_usage_data",
                                                                marketingEnabled.toString(),
                                                                SettingKey.DEVICE_USAGE_DATA);
                    }

                    callback.onExecuteSuccess();
                }
            };

    @Override
    public Object getSetting(Context context) {
        return new SecureSettingsHelper(context)
                .readIntFromSettingsDb(
                        1,
                        "usage_metrics_marketing_enabled");
    }

    /**
     * Callers must read through the synchronous getSetting instead.
     */
    @Override
    public void getSettingAsync(Context context, GetSettingCallback callback) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation");
    }

    @Override
    public boolean updateSetting(
            Context context, Object input, UpdateMode updateMode, Integer settingVersion) {
        // Updates go only through updateSettingAsync.
        throw new UnsupportedOperationException(
                "Handler doesn't support synchronous update operation.");
    }

    @Override
    public void updateSettingAsync(
            Context context, Object input, UpdateMode updateMode, UpdateSettingCallback callback) {
        // The cast runs on the caller's thread, so a non-Integer input throws there before
        // anything is queued.
        Integer marketingEnabled = (Integer) input;
        UpdateTask.Callback updateTaskCallback =
                new UpdateTask.Callback() {
                    @Override
                    public void onExecuteSuccess() {
                        // Broadcast only after a successful write, sending the value as text, so 0
                        // goes out as "0".
                        PrivacySettingHelper.broadcastPrivacySettingChange(
                                context,
                                "settingsApp",
                                "deviceUsageData",
                                String.valueOf(marketingEnabled));
                        // A null caller callback is allowed; the broadcast has already happened by
                        // this point.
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
        SettingHandlerThreadFactory.EXECUTOR.execute(
                () -> {
                    // Here this is the handler, not the lambda, so queued updates run one at a
                    // time and none can change mUpdateMode while another is running.
                    synchronized (this) {
                        mUpdateMode = updateMode;
                        mUpdateTask.execute(context, marketingEnabled, updateTaskCallback);
                    }
                });
    }

    public static final String TAG = Utils.getSafeTag("MarketingSettingHandler");
}
