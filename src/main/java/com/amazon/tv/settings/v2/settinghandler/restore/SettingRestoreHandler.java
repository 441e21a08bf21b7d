/*
 * Restores a batch of saved settings by sending each entry to a handler for its group, then
 * running every handler that received at least one entry. restoreSettings indexes the input by
 * SettingKey and walks SettingKey.values(), calling addSetting for each key it finds. addSetting
 * maps the key to a SettingRestoreHandlerKey. addSettingToRestoreHandler creates one handler per
 * group by reflection on first use and caches it in mSettingRestoreHandlerMap. restore() runs only
 * after every entry has been added, so each group's restore sees its full set.
 */
package com.amazon.tv.settings.v2.settinghandler.restore;

import android.util.Log;

import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.NonNull;

public class SettingRestoreHandler {
    private static final String TAG = Utils.getSafeTag(SettingRestoreHandler.class.getSimpleName());

    /**
     * Holds one handler per group, created on first use and kept for the life of this object, so
     * entries from a later restoreSettings call join the same instances. Because this is a
     * HashMap, the order in which groups are restored is not defined.
     */
    private final Map<SettingRestoreHandlerKey, ISettingRestoreHandler> mSettingRestoreHandlerMap =
            new HashMap<>();

    /**
     * Returns false only if indexing or routing throws. If one handler's restore() throws, the
     * error is logged, the remaining handlers still run, and the method returns true. An empty
     * list adds nothing and returns true.
     */
    public final boolean restoreSettings(@NonNull final List<RestoreSettingInfo> restoreSettingInfoList) {
        Log.i(TAG, "Settings Restore process ongoing");
        try {
            // The map is keyed by settingKey, so when the list holds two entries for the same key
            // the later one replaces the earlier. For example, [LOCALE a, LOCALE b] restores only
            // b.
            final Map<SettingKey, RestoreSettingInfo> settingInfoMap = new HashMap<>();
            for (final RestoreSettingInfo settingInfo : restoreSettingInfoList) {
                settingInfoMap.put(settingInfo.settingKey, settingInfo);
            }

            // Iterating the enum instead of the list gives handlers their entries in SettingKey
            // declaration order, whatever order the caller used.
            for (final SettingKey settingKey : SettingKey.values()) {
                final RestoreSettingInfo restoreSettingInfo = settingInfoMap.get(settingKey);
                if (restoreSettingInfo != null) {
                    addSetting(settingKey, restoreSettingInfo);
                }
            }

            // This runs only after all routing is finished, so each handler is asked to restore
            // exactly once with everything added to it.
            for (final SettingRestoreHandlerKey settingRestoreHandlerKey : mSettingRestoreHandlerMap.keySet()) {
                try {
                    mSettingRestoreHandlerMap.get(settingRestoreHandlerKey).restore();
                } catch (Exception ex) {
                    Log.e(TAG, "Unhandled exception occurred while restoring " + settingRestoreHandlerKey.name(), ex);
                }
            }
        }
        catch(Exception ex) {
            Log.e(TAG, "Unhandled exception occurred while restoring; aborting", ex);
            return false;
        }
        return true;
    }

    private void addSetting(
            @NonNull final SettingKey settingKey,
            @NonNull final RestoreSettingInfo restoreSettingInfo) {
        // A key with no case here falls to default and is logged and skipped, so a new SettingKey
        // constant also needs a case in this switch before it can be restored.
        switch (settingKey) {
            // Preferences
            case HBBTV:
            case AUDIO_AUTOPLAY:
            case VIDEO_AUTOPLAY:
            case SYNC_RECENT_CONTENT:
            case LOCALE:
                addSettingToRestoreHandler(SettingRestoreHandlerKey.PREFERENCES_SETTINGS,
                                           restoreSettingInfo);
                break;
            // Privacy
            case INTEREST_BASED_ADS:
            case DEVICE_USAGE_DATA:
            case COLLECT_APP_USAGE_DATA:
                addSettingToRestoreHandler(SettingRestoreHandlerKey.PRIVACY_SETTINGS,
                                           restoreSettingInfo);
                break;
            // Data Monitoring
            case DATA_MONITORING:
            case SET_DATA_ALERT:
            case SET_VIDEO_QUALITY:
                addSettingToRestoreHandler(SettingRestoreHandlerKey.DATA_MONITORING_SETTINGS,
                                           restoreSettingInfo);
                break;
            // Metric Unit
            case METRIC_UNITS:
                // METRIC_UNITS is the only key restored through the ALEXA_SETTINGS group.
                addSettingToRestoreHandler(SettingRestoreHandlerKey.ALEXA_SETTINGS,
                                           restoreSettingInfo);
                break;
            // Closed Captions
            case CLOSED_CAPTIONS_AMAZON_WEB_SETTINGS_FOR_PV:
            case CLOSED_CAPTIONS_TEXT_SIZE:
            case CLOSED_CAPTIONS_TEXT_FONT:
            case CLOSED_CAPTIONS_WINDOW_BACKGROUND_COLOR:
            case CLOSED_CAPTIONS_TEXT_BACKGROUND_COLOR:
            case CLOSED_CAPTIONS_TEXT_EDGE_STYLE:
            case CLOSED_CAPTIONS_TEXT_COLOR:
            case CLOSED_CAPTIONS_TOGGLE:
                addSettingToRestoreHandler(SettingRestoreHandlerKey.CLOSED_CAPTIONS_SETTINGS,
                                           restoreSettingInfo);
                break;
            // Accessibility
            case PV_DESCRIPTIVE_TRACK:
            case OTA_VIDEO_DESCRIPTIVE_TRACK:
            case HIGH_CONTRAST_TEXT:
                addSettingToRestoreHandler(SettingRestoreHandlerKey.ACCESSIBILITY_SETTINGS,
                                           restoreSettingInfo);
                break;
            case NAVIGATION_SOUNDS:
            case VOLUME_LEVELER:
            case DIALOGUE_ENHANCER:
                addSettingToRestoreHandler(SettingRestoreHandlerKey.DISPLAY_AND_SOUNDS_SETTINGS,
                                           restoreSettingInfo);
                break;
            // Default
            default:
                Log.e(TAG, "Setting Restore Handler not found for setting : " + settingKey);
        }
    }

    private void addSettingToRestoreHandler(
            @NonNull final SettingRestoreHandlerKey settingRestoreHandlerKey,
            @NonNull final RestoreSettingInfo restoreSettingInfo) {
        // The handler is built with the no-arg constructor of the class stored on the key. If that
        // constructor is missing or not accessible, newInstance throws, the entry is dropped with
        // a log and nothing is cached, so the next entry for the same group tries again.
        ISettingRestoreHandler settingRestoreHandler = mSettingRestoreHandlerMap.get(settingRestoreHandlerKey);
        if (settingRestoreHandler == null) {
            try {
                settingRestoreHandler = (ISettingRestoreHandler) settingRestoreHandlerKey.restoreHandler.newInstance();
            } catch (IllegalAccessException | InstantiationException e) {
                Log.e(TAG, "Error invoking restore handler for : " + restoreSettingInfo.settingKey.name(), e);
                return;
            }
            mSettingRestoreHandlerMap.put(settingRestoreHandlerKey, settingRestoreHandler);
        }
        settingRestoreHandler.addSetting(restoreSettingInfo);
    }

    /**
     * Handlers collect entries through addSetting and apply them only when restore() is called.
     * restoreSettings always finishes all addSetting calls before it calls restore().
     */
    interface ISettingRestoreHandler {

        /**
         * Adds setting to the setting restore handler
         * @param settingInfo defines the setting information to be restored
         */
        void addSetting(@NonNull final RestoreSettingInfo settingInfo);

        /**
         * Invokes the restore handler to restore settings that have been added to the handler
         */
        void restore();
    }
}
