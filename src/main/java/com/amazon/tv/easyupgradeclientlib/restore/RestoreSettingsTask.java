/*
 * Runs one restore request on the service's executor. It converts the IPC RestoreInfo into the
 * client-library model, maps each restored setting to a local SettingKey and hands the batch to
 * SettingRestoreHandler. Before restoring, on devices with profiles and outside NonMember mode, it
 * waits up to five seconds for the default profile to load. The boolean result becomes
 * RESTORE_SUCCESS or RESTORE_FAILED and goes to the RestoreCompletionCallback, which reports it to
 * the client. EUClientLib must already hold an EURestoreHandler as its restore client.
 */
package com.amazon.tv.easyupgradeclientlib.restore;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.keyboardlibrary.DeviceCapability;

import com.amazon.tv.easyupgradeclientlib.EUClientLib;
import com.amazon.tv.easyupgradelib.DeviceInfo;
import com.amazon.tv.easyupgradelib.DimensionSettingValue;
import com.amazon.tv.easyupgradelib.RestoreInfo;
import com.amazon.tv.easyupgradelib.RestoreResultCode;
import com.amazon.tv.easyupgradelib.RestoredSetting;
import com.amazon.tv.nonmember.NonMemberMode;
import com.amazon.tv.settings.v2.easyupgrade.EURestoreHandler;
import com.amazon.tv.settings.v2.easyupgrade.DefaultProfileLoadCallback;
import com.amazon.tv.settings.v2.profiles.ProfileManager;
import com.amazon.tv.settings.v2.profiles.ProfileManagerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.settinghandler.restore.RestoreSettingInfo;
import com.amazon.tv.settings.v2.settinghandler.restore.SettingRestoreHandler;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runnable to perform restoration of the setting
 */
public final class RestoreSettingsTask implements Runnable {

    public final RestorationService service;
    public final RestoreInfo restoreInfo;
    /**
     * Held as RestoreCallback but always a RestoreCompletionCallback, since the constructor
     * accepts only that type; run casts it back.
     */
    public final RestoreCallback restoreCallback;

    public RestoreSettingsTask( final RestorationService RestorationService,
                                final RestoreInfo restoreInfo,
                                final RestoreCompletionCallback restoreCompletionCallback) {
        this.service = RestorationService;
        this.restoreInfo = restoreInfo;
        this.restoreCallback = restoreCompletionCallback;
    }

    /**
     * Copies the account id and DSN into the model type; a missing device info stays null.
     */
    private static com.amazon.tv.easyupgradeclientlib.model.DeviceInfo toModel(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return null;
        }
        return new com.amazon.tv.easyupgradeclientlib.model.DeviceInfo(deviceInfo.getDeviceAccountId(),
                deviceInfo.getDsn());
    }

    /**
     * Copies each setting and its dimension values into model objects in the same order; a null
     * dimension list stays null and an empty one becomes an empty list.
     */
    private static ArrayList<com.amazon.tv.easyupgradeclientlib.model.RestoredSetting> toModel(
            List<RestoredSetting> restoredSettings) {
        ArrayList<com.amazon.tv.easyupgradeclientlib.model.RestoredSetting> modelSettings = new ArrayList<>();
        for (RestoredSetting setting : restoredSettings) {
            String key = setting.getKey();
            String value = setting.getValue();
            String version = setting.getVersion();
            List<DimensionSettingValue> dimensionValues = setting.getDimensionValues();
            ArrayList<com.amazon.tv.easyupgradeclientlib.model.DimensionSettingValue> modelDimensionValues;
            if (dimensionValues == null) {
                modelDimensionValues = null;
            } else {
                modelDimensionValues = new ArrayList<>();
                for (DimensionSettingValue dimensionValue : dimensionValues) {
                    modelDimensionValues.add(new com.amazon.tv.easyupgradeclientlib.model.DimensionSettingValue(
                            dimensionValue.getDimensionType(), dimensionValue.getDimensionKey(),
                            dimensionValue.getValue(), dimensionValue.getVersion()));
                }
            }
            modelSettings.add(new com.amazon.tv.easyupgradeclientlib.model.RestoredSetting(key, value, version,
                    modelDimensionValues));
        }
        return modelSettings;
    }

    /**
     * Exceptions thrown before the restore try block, such as the IllegalStateException below or a
     * failed cast, leave run without reporting any result to the observer.
     */
    @Override
    public void run() {
        RestoreHandler restoreHandler = EUClientLib.getInstance().mRestoreClient;
        if(restoreHandler == null) {
            throw new IllegalStateException("EUClientLib not initialized");
        }

        com.amazon.tv.easyupgradeclientlib.model.RestoreInfo modelInfo = com.amazon
                .tv.easyupgradeclientlib.model.RestoreInfo.builder()
                .deviceInfo(toModel(restoreInfo.getDeviceInfo()))
                .restoredSettings(toModel(restoreInfo.getRestoredSettings())).build();

        // The restore client must be an EURestoreHandler; its context is used for preferences,
        // device checks and metrics.
        EURestoreHandler handler = (EURestoreHandler) restoreHandler;
        String tag = EURestoreHandler.TAG;
        Log.i(tag, "EU Settings Restore process ongoing");
        boolean profilesFeatureSupported = DeviceCapability.isProfilesFeatureSupported();
        Context context = handler.mContext;
        if (profilesFeatureSupported) {
            boolean nonMemberMode;
            // NonMember mode is checked only when the device is registered and Utils.is3PSmartTV
            // holds; otherwise, or if the check throws, nonMemberMode is false.
            if (Utils.isDeviceRegistered(context) && Utils.is3PSmartTV()) {
                try {
                    nonMemberMode = new NonMemberMode(context).isNonMemberMode();
                } catch (Exception exception) {
                    Log.wtf(tag, "Unable to check NonMember mode", exception);
                    nonMemberMode = false;
                }
            } else {
                nonMemberMode = false;
            }
            if (!nonMemberMode) {
                ProfileManager profileManager = (ProfileManager) ProfileManagerFactory.getInstance().getProfileManager();
                // If a default profile id is already set, nothing waits.
                if (profileManager.getDefaultProfileId() == null) {
                    // Wait for the default profile to be loaded before restoring
                    CountDownLatch latch = new CountDownLatch(1);
                    DefaultProfileLoadCallback profileLoadCallback = new DefaultProfileLoadCallback(handler, latch);
                    Log.i(tag, "default profile id is null; waiting for default profile load");
                    // The latch is handed to DefaultProfileLoadCallback together with the handler;
                    // only a count down from there ends the wait early.
                    profileManager.loadDefaultProfileId(profileLoadCallback);
                    try {
                        // Waits at most 5000 ms; on timeout a counter metric with key
                        // DEFAULT_PROFILE_UPDATE_TIMED_OUT is recorded and the restore goes ahead
                        // regardless.
                        if (!latch.await(5000L, TimeUnit.MILLISECONDS)) {
                            Log.e(tag, "default profile load count down latch timed out");
                            MinervaMetricHelper.recordCounterMetrics(context, "wvdtkq44", "2yxo/2/02330400",
                                    "easyUpgradeCounter",
                                    Collections.singletonList(Pair.create("easyUpgradeKey",
                                    "DEFAULT_PROFILE_UPDATE_TIMED_OUT")));
                        }
                    } catch (InterruptedException exception) {
                        // An interrupt is logged and the restore continues as if the wait had
                        // ended.
                        Log.e(tag, "exception occurred in default profile load count down latch");
                    }
                }
            }
        }

        boolean restoreSettings;
        try {
            // commit writes the started flag synchronously, so it is stored before any setting is
            // changed.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean("eu_settings_restore_started", true);
            editor.commit();
            HashMap<String, SettingKey> settingKeyMap = new HashMap<>();
            // Builds a lookup from EU setting key to local SettingKey, leaving out keys marked
            // UNDEFINED; if two SettingKeys share an EU key, the later one in enum order wins.
            for (SettingKey settingKey : SettingKey.values()) {
                String euSettingKey = settingKey.getEuSettingKey();
                if (!euSettingKey.equals("UNDEFINED")) {
                    settingKeyMap.put(euSettingKey, settingKey);
                }
            }
            ArrayList<RestoreSettingInfo> restoreSettingInfos = new ArrayList<>();
            for (com.amazon.tv.easyupgradeclientlib.model.RestoredSetting setting : modelInfo.getRestoredSettings()) {
                SettingKey settingKey = settingKeyMap.get(setting.getKey());
                // Settings with no matching local key are logged and skipped, so one unknown key
                // does not fail the batch.
                if (settingKey == null) {
                    Log.wtf(tag, "SettingKey not found for EU setting key : " + setting.getKey());
                    continue;
                }
                ArrayList<com.amazon.tv.settings.v2.settinghandler.restore.DimensionSettingValue> settingValues = new ArrayList<>();
                String value = setting.getValue();
                // A non-null top-level value becomes one entry with no dimension type or key,
                // carrying the setting's version.
                if (value != null) {
                    com.amazon.tv.settings.v2.settinghandler.restore.DimensionSettingValue.DimensionSettingValueBuilder valueBuilder = com.amazon.tv.settings.v2.settinghandler.restore.DimensionSettingValue.builder();
                    // The sentinel string stands for an explicit null value, so
                    // "setting_value_null" restores null while a Java null value adds no entry at
                    // all.
                    if ("setting_value_null".equals(value)) {
                        value = null;
                    }
                    settingValues.add(valueBuilder.settingValue(value).version(setting.getVersion()).build());
                }
                List<com.amazon.tv.easyupgradeclientlib.model.DimensionSettingValue> dimensionValues = setting.getDimensionValues();
                // Each dimension value with a non-null value adds an entry with its type, key and
                // version, using the same null sentinel; a setting with a top-level value and two
                // dimension values, one of them null, yields two entries.
                if (dimensionValues != null && !dimensionValues.isEmpty()) {
                    for (com.amazon.tv.easyupgradeclientlib.model.DimensionSettingValue dimensionValue : dimensionValues) {
                        String dimensionSettingValue = dimensionValue.getValue();
                        if (dimensionSettingValue == null) {
                            continue;
                        }
                        com.amazon.tv.settings.v2.settinghandler.restore.DimensionSettingValue.DimensionSettingValueBuilder valueBuilder = com.amazon.tv.settings.v2.settinghandler.restore.DimensionSettingValue.builder();
                        if ("setting_value_null".equals(dimensionSettingValue)) {
                            dimensionSettingValue = null;
                        }
                        settingValues.add(valueBuilder.settingValue(dimensionSettingValue)
                                .dimensionType(dimensionValue.getDimensionType())
                                .dimensionKey(dimensionValue.getDimensionKey())
                                .version(dimensionValue.getVersion()).build());
                    }
                }
                // Every known setting is added even when it has no values, leaving its value list
                // empty; all use UpdateMode.EASYUPGRADE.
                restoreSettingInfos.add(RestoreSettingInfo.builder().settingKey(settingKey)
                        .dimensionSettingValues(settingValues)
                        .updateMode(UpdateMode.EASYUPGRADE).build());
            }
            // Any exception while restoring is reported to the observer as RESTORE_FAILED.
            restoreSettings = new SettingRestoreHandler().restoreSettings(restoreSettingInfos);
        } catch (Exception exception) {
            Log.e(tag, "Exception occurred", exception);
            restoreSettings = false;
        }

        // Exceptions from the callback, such as from metrics, are logged so they do not escape run
        // on the executor thread.
        try {
            RestoreResultCode resultCode = restoreSettings
                    ? RestoreResultCode.RESTORE_SUCCESS : RestoreResultCode.RESTORE_FAILED;
            ((RestoreCompletionCallback) restoreCallback).onRestoreCompleted(resultCode);
        } catch (Exception exception) {
            Log.e(tag, "Exception occurred", exception);
        }
    }
}
