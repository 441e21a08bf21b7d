/*
 * Reads and writes the data-monitoring switch, kept as the global string DATA_MONITORING_ENABLED.
 * Reads are synchronous. Updates are accepted only asynchronously and run mUpdateTask on the
 * shared setting-handler executor under the handler's lock. A null value is the off state: besides
 * storing it, the task resets the shared video quality setting and clears the data-alert policy on
 * the core service. The core service must be assigned for that off path to succeed.
 */
package com.amazon.tv.settings.v2.tv.preferences.data_monitoring.settinghandler;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.GlobalSettingsHelper;
import com.amazon.tv.settings.v2.easyupgrade.EUBackupSettingsHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerThreadFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.settinghandler.UpdateTask;
import com.amazon.tv.settings.v2.tv.VideoQualitySetting;
import com.amazon.tv.settings.v2.util.Utils;

public final class DataMonitoringSettingHandler implements SettingHandler {

    public ISettingsCoreService mCoreService;
    public static final String TAG = Utils.getSafeTag("DataMonitoringSettingHandler");
    public UpdateMode mUpdateMode;
    public final VideoQualitySetting mVideoQualitySetting = VideoQualitySetting.sInstance;

    @Override
    public Object getSetting(Context context) {
        // The stored string is returned as is; null is the value the update task treats as off.
        return  GlobalSettingsHelper.getString(context.getContentResolver(), "DATA_MONITORING_ENABLED");
    }

    @Override
    public void getSettingAsync(Context context, GetSettingCallback callback) {
        // Async reads are not offered; callers use getSetting instead.
        throw new UnsupportedOperationException("Handler doesn't support async get operation");
    }

    @Override
    public boolean updateSetting(Context context, Object value, UpdateMode updateMode,
                                 Integer formatOption) {
        String enabled = (String) value;
        // Synchronous updates always throw after the cast; only updateSettingAsync applies
        // changes.
        throw new UnsupportedOperationException("Handler doesn't support synchronous update operation.");
    }

    @Override
    public void updateSettingAsync(final Context context, final Object value, UpdateMode updateMode,
                                   final UpdateSettingCallback callback) {
        // A value that is not a String throws ClassCastException here, on the caller's thread.
        String enabled = (String) value;
        // Because enabled is statically a String, this resolves to the String overload below
        // rather than calling itself.
        updateSettingAsync(context, enabled, updateMode, callback);
    }

    /**
     * Callers holding a String can use this overload directly; the caller's callback may be null,
     * which turns both outcomes into no-ops.
     */
    public final void updateSettingAsync(final Context context, final String value, final UpdateMode updateMode,
                                final UpdateSettingCallback callback) {
        // The mode is stored in the field on the executor thread, together with the task run that
        // reads it.
        final UpdateTask.Callback taskCallback = new UpdateTask.Callback() {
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

        SettingHandlerThreadFactory.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The lock serialises updates on this handler, so mUpdateMode cannot change while
                // a task reads it.
                synchronized (DataMonitoringSettingHandler.this) {
                    mUpdateMode = updateMode;
                    mUpdateTask.execute(context, value, taskCallback);
                }
            }
        });
    }

    public final UpdateTask mUpdateTask = new UpdateTask() {
        @Override
        public void execute(Context context, Object value, Callback callback) {
            String enabled = (String) value;
            Log.i(TAG, "Update " + SettingKey.DATA_MONITORING.toString() + " to " + enabled);
            // The value is stored before anything else, so a later failure in the off path still
            // leaves the new value stored.
            if (!GlobalSettingsHelper.setString(context.getContentResolver(), "DATA_MONITORING_ENABLED", enabled)) {
                callback.onExecuteFailed();
                return;
            }
            if (enabled == null) {
                // The video quality reset happens before the service check, so it takes effect
                // even when clearing the policy then fails.
                mVideoQualitySetting.set(1,context);
                if (mCoreService == null) {
                    Log.e(TAG, "Service is null. Cannot turn off DM.");
                    callback.onExecuteFailed();
                    return;
                }
                try {
                    mCoreService.clearDataAlertPolicy();
                } catch (RemoteException e) {
                    Log.e(TAG, "Remote service exception. Cannot turn off DM.", e);
                    callback.onExecuteFailed();
                    return;
                }
            }
            // Only updates outside EASYUPGRADE mode are backed up, and a null value is backed up
            // as the string setting_value_null.
            if (mUpdateMode != UpdateMode.EASYUPGRADE) {
                EUBackupSettingsHelper.backupSetting("setting_data_monitoring",
                        (enabled == null) ? "setting_value_null" : enabled, SettingKey.DATA_MONITORING);
            }
            callback.onExecuteSuccess();
        }
    };
}
