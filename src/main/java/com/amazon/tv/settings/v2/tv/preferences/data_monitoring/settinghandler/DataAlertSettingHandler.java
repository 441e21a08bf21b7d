/*
 * Reads and writes the data-alert setting, which is a data limit in gigabytes plus a billing-cycle
 * start day, stored as two global string settings. Reads are synchronous and come straight from
 * those settings. Writes are accepted only asynchronously: they run on the shared setting-handler
 * executor and go through mUpdateTask. The task first installs the policy on the core service and
 * only then stores the values and a backup copy, so the core service field must be assigned before
 * any update can succeed.
 */
package com.amazon.tv.settings.v2.tv.preferences.data_monitoring.settinghandler;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.GlobalSettingsHelper;
import com.amazon.tv.settings.v2.easyupgrade.EUBackupSettingsHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerThreadFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.settinghandler.UpdateTask;
import com.amazon.tv.settings.v2.tv.preferences.data_monitoring.DataAlertInfo;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.Constants;

import java.util.Collections;

public final class DataAlertSettingHandler implements SettingHandler {

    public static final String TAG = Utils.getSafeTag("DataAlertSettingHandler");
    public ISettingsCoreService mCoreService;
    public UpdateMode mUpdateMode;

    @Override
    public Object getSetting(Context context) {
        String dataLimitValue;
        String cycleStartDate;
        // Either key may be unset, so the returned info can carry null fields; the update task
        // reports failure for such values.
        dataLimitValue = GlobalSettingsHelper.getString(context.getContentResolver(),
                "data_monitoring_data_limit_pref_key");
        cycleStartDate = GlobalSettingsHelper.getString(context.getContentResolver(),
                "data_monitoring_date_pref_key");
        return DataAlertInfo.builder()
                .dataLimitValue(dataLimitValue)
                .cycleStartDate(cycleStartDate)
                .build();
    }

    @Override
    public void getSettingAsync(Context context, GetSettingCallback callback) {
        // Async reads are not offered; callers use getSetting instead.
        throw new UnsupportedOperationException("Handler doesn't support async get operation");
    }

    @Override
    public boolean updateSetting(Context context, Object value, UpdateMode updateMode,
                                 Integer formatOption) {
        final DataAlertInfo dataAlertInfo = (DataAlertInfo) value;
        // Synchronous updates always throw after the cast; only updateSettingAsync applies
        // changes.
        throw new UnsupportedOperationException("Handler doesn't support synchronous update operation.");
    }

    @Override
    public void updateSettingAsync(final Context context,
                                   final Object value,
                                   final UpdateMode updateMode,
                                   final UpdateSettingCallback callback) {
        // A value that is not a DataAlertInfo throws ClassCastException here, on the caller's
        // thread, before anything is queued.
        final DataAlertInfo dataAlertInfo = (DataAlertInfo) value;
        // The mode is kept in a field read later on the executor thread. Each task sets it just
        // before it runs.
        final UpdateTask.Callback taskCallback = new UpdateTask.Callback() {
            @Override
            public void onExecuteSuccess() {
                // The caller's callback is optional; a null one turns both outcomes into no-ops.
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
                // Holding the handler's lock keeps a second queued update from changing
                // mUpdateMode while this task is still reading it.
                synchronized (DataAlertSettingHandler.this) {
                    mUpdateMode = updateMode;
                    mUpdateTask.execute(context, dataAlertInfo, taskCallback);
                }
            }
        });
    }

    /**
     * Runs on the executor thread. Each early return calls onExecuteFailed first, and the success
     * callback is reached only after the service call and both stored writes succeed.
     */
    public final UpdateTask mUpdateTask = new UpdateTask() {
        @Override
        public void execute(Context context, Object value, Callback callback) {
            final DataAlertInfo dataAlertInfo = (DataAlertInfo) value;
            String cycleStartDate = dataAlertInfo.getCycleStartDate();
            String dataLimitValue = dataAlertInfo.getDataLimitValue();

            // Both strings are checked before any parsing, since both are parsed below.
            if (cycleStartDate == null || dataLimitValue == null) {
                Log.e(TAG, "Data Limit Value or Cycle Start Date is null; aborting");
                callback.onExecuteFailed();
                return;
            }
            Log.i(TAG, "Update " + SettingKey.SET_DATA_ALERT.toString() + " : Data limit = " + dataLimitValue +
                    " , Cycle Start Date = " + cycleStartDate);

            // The limit string is read as possibly fractional gigabytes and truncated to bytes.
            // For "2.5", warningBytes is 2.5 times GB_IN_BYTES, and limitBytes is 90 percent of
            // that, computed with integer division so any remainder is dropped.
            long warningBytes = (long)(Double.parseDouble(dataLimitValue) * Constants.GB_IN_BYTES);
            long limitBytes =  (warningBytes * 90) / 100;
            if (mCoreService == null) {
                Log.e(TAG, "Not connected to service; Cannot set data alert policy");
                callback.onExecuteFailed();
                return;
            }
            try {
                // The start date must be an integer string; "15" is passed as the integer 15.
                mCoreService.setDataAlertPolicy(limitBytes, Integer.parseInt(cycleStartDate),
                        warningBytes);
                // The metric is recorded only once the service call has returned without a
                // RemoteException.
                MinervaMetricHelper.recordCounterMetrics(context, "5f68roj5", "qx70/2/02330400",
                        "dataMonitoringCounter",
                        Collections.singletonList(Pair.create("dataMonitoringKey", "data_alert_setup")));
            } catch (RemoteException e) {
                // On a remote failure the global settings are left unchanged, so getSetting keeps
                // returning the previous values.
                Log.e(TAG, "Remote service exception. Cannot set data alert", e);
                callback.onExecuteFailed();
                return;
            }
            // Both writes are attempted even if the first fails; a successful first write is not
            // rolled back when the second one fails.
            boolean limitSaved = GlobalSettingsHelper.setString(context.getContentResolver(),
                    "data_monitoring_data_limit_pref_key", dataLimitValue);
            boolean dateSaved = GlobalSettingsHelper.setString(context.getContentResolver(),
                    "data_monitoring_date_pref_key", cycleStartDate);
            if (limitSaved && dateSaved) {
                // Updates applied in EASYUPGRADE mode are not backed up again; other updates store
                // the pair as "limit/date", for example "2.5/15".
                if (mUpdateMode != UpdateMode.EASYUPGRADE) {
                    EUBackupSettingsHelper.backupSetting("setting_set_data_alert",
                            dataLimitValue+"/"+cycleStartDate, SettingKey.SET_DATA_ALERT);
                }
                callback.onExecuteSuccess();
            } else {
                callback.onExecuteFailed();
            }
        }
    };

}
