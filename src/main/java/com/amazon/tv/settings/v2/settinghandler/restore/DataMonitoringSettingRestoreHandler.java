/*
 * Restores video quality, data monitoring and data alert settings from saved profile values. The
 * two data-monitoring keys go through a bound connection to the settings core service. The
 * constructor starts binding at once, the ServiceConnection callback stores the binder and counts
 * down mCountDownLatch, and waitForServiceConnection blocks on that latch for up to 500 ms before
 * a data-monitoring key is handled. restore walks the entries queued by addSetting and applies
 * each supported key through a handler from SettingHandlerFactory, handing the core-service
 * interface to the data-monitoring handlers. It then unbinds if a binder is held and calls the
 * inherited restoreProfileSettingsToProfilesDb. A failure on one entry is caught and logged
 * without stopping the loop.
 */
package com.amazon.tv.settings.v2.settinghandler.restore;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.amazon.tv.settings.core.ISettingsCoreService;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.tv.preferences.data_monitoring.DataAlertInfo;
import com.amazon.tv.settings.v2.tv.preferences.data_monitoring.settinghandler.DataAlertSettingHandler;
import com.amazon.tv.settings.v2.tv.preferences.data_monitoring.settinghandler.DataMonitoringSettingHandler;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;

public final class DataMonitoringSettingRestoreHandler extends BaseSettingRestoreHandler
        implements SettingRestoreHandler.ISettingRestoreHandler {
    public static final String TAG =
            Utils.getSafeTag(DataMonitoringSettingRestoreHandler.class.getSimpleName());

    public final Context mAppContext;
    /**
     * Counted down by onServiceConnected; later connections count down a latch already at zero,
     * which has no effect, so it reports only the first connection.
     */
    public final CountDownLatch mCountDownLatch;
    /**
     * Null until the service connects and again after it disconnects; restore and
     * waitForServiceConnection read it to decide whether a connection is available.
     */
    public IBinder mIBinder;
    public final ServiceConnection mServiceConnection;
    /**
     * Upper bound, in milliseconds, on each waitForServiceConnection call.
     */
    public static final Integer SERVICE_CONNECTION_TIMEOUT_MS = 500;
    public final ArrayList<RestoreSettingInfo> mRestoreSettingInfoList;
    public final SettingsApplication mSettingsApplication;

    public DataMonitoringSettingRestoreHandler() {
        // The connection object is built before bindService, which needs it, and its callback uses
        // mCountDownLatch, which is assigned before bindService is called.
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(final ComponentName name, final IBinder service) {
                Log.i(TAG, "Connected to settings core service");
                mIBinder = service;
                mCountDownLatch.countDown();
            }

            @Override
            public void onServiceDisconnected(final ComponentName name) {
                Log.i(TAG, "Disconnected from settings core service");
                mIBinder = null;
            }
        };
        mSettingsApplication = SettingsApplication.sInstance;
        mAppContext = mSettingsApplication.getApplicationContext();
        mCountDownLatch = new CountDownLatch(1);
        // BIND_AUTO_CREATE starts the service if needed; because the bind is issued during
        // construction, connection setup overlaps the queuing done before restore runs.
        mAppContext.bindService(Utils.createCoreServiceIntent(),
                mServiceConnection, Context.BIND_AUTO_CREATE);
        mRestoreSettingInfoList = new ArrayList<>();
    }

    @Override
    public void addSetting(@NonNull RestoreSettingInfo restoreSettingInfo) {
        mRestoreSettingInfoList.add(restoreSettingInfo);
    }

    @Override
    public void restore() {
        SettingHandlerFactory settingHandlerFactory = SettingHandlerFactory.getInstance();
        for (RestoreSettingInfo restoreSettingInfo : mRestoreSettingInfoList) {
            final SettingKey settingKey = restoreSettingInfo.getSettingKey();
            final UpdateMode updateMode = restoreSettingInfo.getUpdateMode();
            final DimensionSettingValue profileSettingValue = getRestoreSettingValue(restoreSettingInfo);

            if (profileSettingValue == null) {
                Log.i(TAG, "restore setting : " + settingKey.name() + " value : NOT_FOUND");
                continue;
            }

            final String settingValue = profileSettingValue.getSettingValue();
            try {
                Log.i(TAG, "restore setting : " + settingKey.name() + " value : " + settingValue);
                switch (settingKey) {
                    case SET_VIDEO_QUALITY:
                        SettingHandler<Integer> setVideoQualityHandler =
                                settingHandlerFactory.getHandler(SettingKey.SET_VIDEO_QUALITY);
                        // The handler is fetched before the support check, but the update runs
                        // only when video quality is supported and the value is all digits, so "3"
                        // is applied while "" or "-1" is skipped.
                        if (Utils.isVideoQualitySettingSupported(mSettingsApplication) &&
                                StringUtils.isNumeric(settingValue)) {
                            setVideoQualityHandler.updateSettingAsync(
                                    mAppContext,
                                    Integer.parseInt(settingValue),
                                    updateMode,
                                    null
                            );
                        }
                        break;
                    case DATA_MONITORING:
                        // Gives the bind up to 500 ms, then proceeds; the handler is used only if
                        // mIBinder became non-null.
                        waitForServiceConnection();

                        final DataMonitoringSettingHandler dataMonitoringSettingHandler =
                                (DataMonitoringSettingHandler) settingHandlerFactory.getHandler(
                                        SettingKey.DATA_MONITORING);

                        // A fresh latch for each entry lets the loop wait for the asynchronous
                        // update to report success or failure before going on, and both outcomes
                        // count it down.
                        CountDownLatch latch = new CountDownLatch(1);
                        SettingHandler.UpdateSettingCallback callback =
                                new SettingHandler.UpdateSettingCallback() {

                                    @Override
                                    public void onUpdateSuccess() {
                                        Log.i(TAG, "Restore data monitoring setting success");
                                        latch.countDown();
                                    }

                                    @Override
                                    public void onUpdateFailed() {
                                        Log.i(TAG, "Restore data monitoring setting failed");
                                        latch.countDown();
                                    }
                                };
                        if (Utils.isDataMonitoringSettingSupported(mSettingsApplication)) {
                            if (mIBinder != null) {
                                // The handler receives an interface built from the current binder
                                // just before the update, so it uses this handler's connection.
                                dataMonitoringSettingHandler.mCoreService =
                                        ISettingsCoreService.Stub.asInterface(mIBinder);
                                dataMonitoringSettingHandler.updateSettingAsync(mAppContext,
                                        settingValue, updateMode, callback);
                            }
                        }
                        try {
                            // Waits at most two seconds. When support is missing or no binder is
                            // held, no update is started and nothing counts the latch down, so
                            // this wait runs the full two seconds.
                            boolean isNormalCompletion =
                                    latch.await(2, TimeUnit.SECONDS);
                            if (!isNormalCompletion) {
                                Log.i(TAG, "Timeout occurred when restoring Data monitoring setting");
                            }
                        } catch (InterruptedException e) {
                            Log.e(TAG, "InterruptedException occurred while restoring Data monitoring setting", e);
                        }
                        break;
                    case SET_DATA_ALERT:
                        waitForServiceConnection();
                        final DataAlertSettingHandler dataAlertSettingHandler =
                                (DataAlertSettingHandler) settingHandlerFactory.getHandler(
                                        SettingKey.SET_DATA_ALERT);
                        // Data alert is restored only when monitoring is both supported and
                        // currently enabled; otherwise the entry is dropped without a log entry.
                        if ((Utils.isDataMonitoringSettingSupported(mSettingsApplication) &&
                                Utils.isDataMonitoringEnabled(
                                        mSettingsApplication.getApplicationContext()))) {
                            if (settingValue != null) {
                                if (mIBinder != null) {
                                    dataAlertSettingHandler.mCoreService =
                                            ISettingsCoreService.Stub.asInterface(mIBinder);
                                    // Stored as "<data limit>/<cycle start date>"
                                    final String[] parts = settingValue.split("/");
                                    // With "500/1", parts[0] is "500" and parts[1] is "1", and any
                                    // further slash-separated parts are ignored. A value with no
                                    // slash makes parts[1] throw ArrayIndexOutOfBoundsException,
                                    // which the outer catch logs.
                                    final DataAlertInfo dataAlertInfo =
                                            DataAlertInfo.builder()
                                                    .dataLimitValue(parts[0])
                                                    .cycleStartDate(parts[1])
                                                    .build();
                                    // No callback is passed, so unlike DATA_MONITORING the loop
                                    // does not wait for this update to finish.
                                    dataAlertSettingHandler.updateSettingAsync(mAppContext,
                                            dataAlertInfo, updateMode, null);
                                }
                            }
                        }
                        break;
                    default:
                        // Keys other than these three are logged as errors and otherwise ignored.
                        Log.e(TAG, "Unhandled setting to restore, setting : " + settingKey.name());
                        break;
                }
            } catch (Exception exception) {
                Log.e(TAG, "Exception occurred while restoring setting : " + settingKey.name()
                        + " value : " + settingValue, exception);
            }
        }

        // Unbinding is skipped when no binder is held, which covers a service that never connected
        // in time or has since disconnected.
        if (mIBinder != null) {
            mAppContext.unbindService(mServiceConnection);
        }

        // Runs once after every entry, whatever the outcome of each.
        restoreProfileSettingsToProfilesDb();
    }

    /**
     * Returns at once if already connected and otherwise blocks for up to 500 ms. A timeout or
     * interruption is only logged, so callers must still check mIBinder themselves.
     */
    public void waitForServiceConnection() {
        if (mIBinder != null) {
            return;
        }
        try {
            Log.i(TAG, "Waiting for service connection");
            boolean isNormalCompletion =
                    mCountDownLatch.await(SERVICE_CONNECTION_TIMEOUT_MS.intValue(), TimeUnit.MILLISECONDS);
            if (!isNormalCompletion) {
                Log.e(TAG, "Count down latch timed out; aborting");
            }
        } catch (InterruptedException exception) {
            Log.e(TAG, "Exception in the countdown latch", exception);
        }
    }
}
