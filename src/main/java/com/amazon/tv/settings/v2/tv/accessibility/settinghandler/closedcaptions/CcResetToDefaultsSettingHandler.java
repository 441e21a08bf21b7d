/*
 * Resets every closed-caption setting to its defaults and then records the values that result.
 * updateSettingAsync first resets the legacy caption store. On build 34 or later it then asks each
 * live SOL caption item to reset itself, and each reply goes only to the log through
 * SettingResetCallback. It reports success to the caller right away, without waiting for those SOL
 * replies, and then hands mUpdateTask to the shared executor. That task reads every closed-caption
 * handler's current value and writes the set in bulk to the active profile's settings table and to
 * the EasyUpgrade backup. Only the async update is supported; the other three entry points throw.
 */
package com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.easyupgradeclientlib.model.Setting;
import com.amazon.tv.settings.v2.database.settingtable.SettingEntity;
import com.amazon.tv.settings.v2.easyupgrade.EUBackupSettingsHelper;
import com.amazon.tv.settings.v2.profiles.ProfileManager;
import com.amazon.tv.settings.v2.profiles.ProfileManagerFactory;
import com.amazon.tv.settings.v2.profiles.ProfileSettingHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerThreadFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.settinghandler.UpdateTask;
import com.amazon.tv.settings.v2.tv.accessibility.ClosedCaptionsSettingHandlers;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.LiveSettingManagerUtil;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sol.connector.RequestCallback;
import com.amazon.tv.sol.connector.SettingDef;
import com.amazon.tv.sol.connector.SettingItem;
import com.amazon.tv.sol.namespaces.Accessibility;
import com.amazon.tv.sysappsinternal.ClosedCaptionSettings;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

/**
 * Logic to handle "Reset to Defaults" option for closed captions.
 */
public final class CcResetToDefaultsSettingHandler implements SettingHandler<Integer> {

    public static final String TAG = Utils.getSafeTag("CcResetToDefaultsSettingHandler");

    /**
     * Stores all the 'Closed caption' settings
     */
    public static final HashSet<SettingDef> SOL_CLOSED_CAPTIONS_SETTING_DEF_SET = new HashSet<>();

    static {
        // These are the SOL definitions reset on build 34 or later; because the set is a HashSet,
        // the reset order follows hashing, not the order of these adds.
        SOL_CLOSED_CAPTIONS_SETTING_DEF_SET.add(Accessibility.CAPTIONS_TEXT_SIZE);              // 'Text Size'
        SOL_CLOSED_CAPTIONS_SETTING_DEF_SET.add(Accessibility.CAPTIONS_TEXT_COLOR);             // 'Text Color'
        SOL_CLOSED_CAPTIONS_SETTING_DEF_SET.add(Accessibility.CAPTIONS_TEXT_OPACITY);           // 'Text Opacity'
        SOL_CLOSED_CAPTIONS_SETTING_DEF_SET.add(Accessibility.CAPTIONS_TEXT_FONT);              // 'Text Font'
        SOL_CLOSED_CAPTIONS_SETTING_DEF_SET.add(Accessibility.CAPTIONS_EDGE_TYPE);              // 'Edge Type'
        SOL_CLOSED_CAPTIONS_SETTING_DEF_SET.add(Accessibility.CAPTIONS_BACKGROUND_COLOR);       // 'Text Background Color'
        SOL_CLOSED_CAPTIONS_SETTING_DEF_SET.add(Accessibility.CAPTIONS_BACKGROUND_OPACITY);     // 'Text Background Opacity'
        SOL_CLOSED_CAPTIONS_SETTING_DEF_SET.add(Accessibility.CAPTIONS_WIN_BACKGROUND_COLOR);   // 'Window Background Color'
        SOL_CLOSED_CAPTIONS_SETTING_DEF_SET.add(Accessibility.CAPTIONS_WIN_BACKGROUND_OPACITY); // 'Window Background Opacity'
    }

    /**
     * This update task performs secondary operations related to "Reset To Defaults" feature.
     * Includes post data capture in profile settings and setting backup for easy upgrade feature.
     * Runs in background.
     */
    public final UpdateTask<Void> mUpdateTask = new UpdateTask<Void>() {
        // Ignores settingValue and callback, so run() can pass null for both; no completion is
        // reported back to anyone.
        @Override
        public void execute(@NonNull final Context context, final Void settingValue, final Callback callback) {
            backupDefaultClosedCaptionsValues(context);
        }
    };

    /**
     * Gets the values of the settings under 'Closed Captions' after "Reset To Defaults" was applied,
     * and puts them in the profile settings and EasyUpgrade tables for the active profile.
     */
    private void backupDefaultClosedCaptionsValues(@NonNull final Context context) {
        final ArrayList<Setting.SettingBuilder> easyUpgradeModelSettings = new ArrayList<>();
        final List<SettingEntity> settingEntityList = new ArrayList<>();
        // Every caption handler is read, which may include this one; a handler whose getSetting
        // throws UnsupportedOperationException is caught below and left out of both lists.
        final Map<SettingKey, SettingHandler> ccSettingHandlersMap = ClosedCaptionsSettingHandlers.getInstance().getSettingHandlerMap();
        // With no active profile the id is null, and values go only to the EasyUpgrade list.
        final String profileId = ((ProfileManager) ProfileManagerFactory.getInstance().getProfileManager()).getActiveProfileId();
        String settingValue = "";

        // Fetching values of "settings under 'Closed Captions' which will be the reset values once Rest to Defaults is selected"
        for (final SettingKey settingKey : ccSettingHandlersMap.keySet()) {
            try {
                final SettingHandler settingHandler = ccSettingHandlersMap.get(settingKey);
                // String.valueOf turns a null result into the text "null", which the next check
                // swaps for a sentinel; a handler that returns the literal string "null" gets the
                // same sentinel.
                settingValue = String.valueOf(settingHandler.getSetting(context));
                if (settingValue.equals("null")) {
                    settingValue = "setting_value_null";
                }
                // Collecting the values to be stored in ProfileSettings and EasyUpgrade table
                if (profileId != null) {
                    // The profile row is keyed by the enum constant's name, for example
                    // CLOSED_CAPTIONS_TEXT_BACKGROUND_COLOR, while the EasyUpgrade entry below
                    // uses the key's EU key.
                    settingEntityList.add(
                        ProfileSettingHelper.buildProfileSettingEntity(settingKey.name()  /* key */,
                            settingValue /* value */,
                            profileId /* profile Id */)
                    );
                }
                easyUpgradeModelSettings.add(
                    Setting.builder()
                        .key(settingKey.getEuSettingKey())
                        .value(settingValue)
                );
            } catch (UnsupportedOperationException ex) {
                // Only UnsupportedOperationException is caught per key; any other exception from a
                // handler ends the loop and skips both bulk writes.
                final String errLogMessage = "Unsupported operation exception occurred for setting : " + settingKey;
                SLog.e(TAG, errLogMessage, ex);
            }
        }
        // Inserting Profile settings and EasyUpgrade settings at bulk in their respective tables
        if (!settingEntityList.isEmpty()) {
            // Writes are batched and skipped when empty, so if every handler threw, nothing is
            // written.
            ProfileSettingHelper.bulkInsertProfileSettings(settingEntityList);
        }
        if (!easyUpgradeModelSettings.isEmpty()) {
            EUBackupSettingsHelper.backupSetting(easyUpgradeModelSettings);
        }
    }

    /**
     * Async reads are not supported; this handler only performs a reset.
     */
    @Override
    public void getSettingAsync(@NonNull final Context context, @NonNull final GetSettingCallback callback) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation.");
    }

    /**
     * There is no stored value to read, which is also why the backup loop skips this key if it
     * meets it.
     */
    @Override
    public Integer getSetting(@NonNull final Context context) {
        throw new UnsupportedOperationException("Handler doesn't support get operation.");
    }

    /**
     * Callers must use updateSettingAsync instead.
     */
    @Override
    public boolean updateSetting(@NonNull final Context context, final Integer settingValue, @NonNull final UpdateMode updateMode,
        final Integer timeoutMillis) {
        throw new UnsupportedOperationException("Handler doesn't support synchronous update operation.");
    }

    @Override
    public void updateSettingAsync(@NonNull final Context context, final Integer settingValue, @NonNull final UpdateMode updateMode,
        final UpdateSettingCallback updateCallback) {

        // settingValue is only logged; the reset never depends on it, so any Integer, including
        // null, triggers the same reset.
        final String infoLogMessage = "Update " + SettingKey.CLOSED_CAPTIONS_RESET_TO_DEFAULTS.toString() + " to " + settingValue;
        SLog.i(TAG, infoLogMessage);

        // A new legacy instance is created on each call; the text background color handler, by
        // contrast, keeps one in a field.
        ClosedCaptionSettings mCloseCaptionSettings = FireTvSysappsLibFactory.getInstance("defaultImpl")
            .createClosedCaptionSettings(context);
        /*
         * Resetting CC settings to defaults settings ( OOB - Default settings)
         */
        mCloseCaptionSettings.resetClosedCaptioningSettings();
        /*
         * Resetting SOL based NG CC settings to defaults values
         */
        if (Utils.isBuildVersion34orLater()) {
            // Items missing from the live manager are skipped with a debug log, so when only some
            // SOL items are available, those still get reset.
            for (final SettingDef settingDef : SOL_CLOSED_CAPTIONS_SETTING_DEF_SET) {
                // One callback per definition, so each log line names the setting it belongs to.
                final RequestCallback settingResetCallback = new SettingResetCallback(settingDef);
                final SettingItem settingItem = LiveSettingManagerUtil.getSettingItem(settingDef);
                if (settingItem != null) {
                    settingItem.resetToDefaultValue(settingResetCallback);
                } else {
                    Log.d(TAG, "Setting item is not available to reset for " + settingDef.toString());
                }
            }
        }

        // Success is reported here even though the SOL resets are still pending and may fail
        // later; their failures show only in the log.
        if (updateCallback != null) {
            updateCallback.onUpdateSuccess();
        }
        /*
         * Writes in ProfileSettings and EUBackup table in background.
         */
        SettingHandlerThreadFactory.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Runs after the resets are requested; the values backed up are whatever each
                // handler's getSetting returns at that moment on the executor thread.
                mUpdateTask.execute(context, null, null);
            }
        });
    }
}
