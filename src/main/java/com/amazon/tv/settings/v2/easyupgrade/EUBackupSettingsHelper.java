/*
 * Sends settings to the EU backup handler, either one at a time or as one bulk request, and
 * decides for each whether it goes out as a global entry, a profile entry or both. Both methods
 * return without sending anything on multi-model devices. Both read the active and default profile
 * ids from the profile manager. With no active profile only a global entry is sent. When the
 * active profile is the default one, a global entry and a PROFILES-dimension entry are sent.
 * Otherwise only the profile entry is sent.
 */
package com.amazon.tv.settings.v2.easyupgrade;

import android.util.Log;

import androidx.annotation.NonNull;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.easyupgradeclientlib.EUClientLib;
import com.amazon.tv.easyupgradeclientlib.backup.BackupHandler;
import com.amazon.tv.easyupgradeclientlib.model.Setting;
import com.amazon.tv.settings.v2.profiles.ProfileManager;
import com.amazon.tv.settings.v2.profiles.ProfileManagerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;
import java.util.List;

/** Backup helper that passes the device-specific settings to the EU server */
public final class EUBackupSettingsHelper {
    public static final String TAG = Utils.getSafeTag("EUBackupSettingsHelper");

    /**
     * Backup a single setting to EU server
     *
     * @param euSettingKey setting key on EU server
     * @param euSettingValue setting value
     * @param settingKey setting key in TvSettings app
     */
    public static void backupSetting(
            @NonNull final String euSettingKey,
            @NonNull final String euSettingValue,
            @NonNull final SettingKey settingKey) {

        // This check comes before the handler lookup, so on these devices a missing client library
        // never raises the exception below.
        if (DeviceInfo.getInstance().isMultiModelFTVDevice()) {
            Log.i(TAG, "EasyUpgrade is not supported; ignoring backup setting");
            return;
        }
        // The handler is read from the library singleton on every call. A null value gives the
        // caller an IllegalStateException instead of a silent drop.
        BackupHandler backupHandler = EUClientLib.getInstance().mBackupHandler;
        if (backupHandler == null) {
            throw new IllegalStateException("EUClientLib not initialized");
        }
        // Keys that do not support profiles skip every profile lookup and are always sent as a
        // single global entry.
        if (!settingKey.isProfilesSupported()) {
            Setting globalSetting =
                    Setting.builder().key(euSettingKey).value(euSettingValue).build();
            backupHandler.backupSetting(globalSetting, null /* callback */);
            return;
        }
        ProfileManager profileManager =
                (ProfileManager) ProfileManagerFactory.getInstance().getProfileManager();
        String activeProfileId = profileManager.getActiveProfileId();
        // if active id is null, then profiles must not be setup yet, just upload global
        if (activeProfileId == null) {
            Setting globalSetting =
                    Setting.builder().key(euSettingKey).value(euSettingValue).build();
            backupHandler.backupSetting(globalSetting, null /* callback */);
            return;
        }
        String defaultProfileId = profileManager.getDefaultProfileId();
        boolean isDefaultProfile;
        // A missing default id is logged and treated as not default, so only the profile entry
        // below is sent. Example: active "p1" with a null default gives one PROFILES entry keyed
        // "p1".
        if (defaultProfileId == null) {
            Log.e(ProfileManager.TAG, "default profile id is null; returning false");
            isDefaultProfile = false;
        } else {
            isDefaultProfile = activeProfileId.equals(defaultProfileId);
        }
        // Upload a global setting if the active profile is default
        if (isDefaultProfile) {
            // For the default profile the value is also stored globally, so this call makes two
            // separate backup requests, global first.
            Setting globalSetting =
                    Setting.builder().key(euSettingKey).value(euSettingValue).build();
            backupHandler.backupSetting(globalSetting, null /* callback */);
        }
        // Upload a profile setting
        Setting profileSetting =
                Setting.builder()
                        .key(euSettingKey)
                        .value(euSettingValue)
                        .dimensionType("PROFILES")
                        .dimensionKey(activeProfileId)
                        .build();
        // Every path that reaches here sends this entry, with the active profile id as the
        // dimension key. Callbacks are null, so the outcome is not reported back to the caller.
        backupHandler.backupSetting(profileSetting, null /* callback */);
    }

    /**
     * Triggers a bulk backup to back up multiple settings to EU server
     *
     * @param euSettingBuilders list of setting builders to be backed up
     */
    public static void backupSetting(@NonNull ArrayList<Setting.SettingBuilder> euSettingBuilders) {
        // There is no per-key profile check here, so every builder gets the same profile
        // treatment, unlike in the single-setting method.
        if (DeviceInfo.getInstance().isMultiModelFTVDevice()) {
            Log.i(TAG, "EasyUpgrade is not supported; ignoring bulk backup setting");
            return;
        }
        ProfileManager profileManager =
                (ProfileManager) ProfileManagerFactory.getInstance().getProfileManager();
        String activeProfileId = profileManager.getActiveProfileId();
        List<Setting> settings = new ArrayList<>();
        String defaultProfileId = profileManager.getDefaultProfileId();
        // The builders passed in are changed in place. After the loop, each one still holds the
        // PROFILES dimension whenever a profile was active.
        for (Setting.SettingBuilder settingBuilder : euSettingBuilders) {
            // Add a global setting
            settingBuilder.dimensionType(null).dimensionKey(null);

            // if active id is null, then profiles must not be setup yet, just upload global
            if (activeProfileId == null) {
                // This relies on the dimension reset just above, so the entry is global even if
                // the builder arrived with a dimension already set.
                settings.add(settingBuilder.build());
                continue;
            }
            // if active profile is default profile, then generate profile setting and global setting
            if (activeProfileId.equals(defaultProfileId)) {
                // Upload a global setting
                settings.add(settingBuilder.build());
            }
            // Upload a profile setting
            settingBuilder
                    .dimensionType("PROFILES")
                    .dimensionKey(activeProfileId);
            // Example: two builders with active "p2" and default "p1" yield two profile entries.
            // With active "p1" they yield four entries, global and profile alternating.
            settings.add(settingBuilder.build());
        }
        // The handler is checked only after the list is built, so the profile lookups above run
        // even when the library is missing.
        BackupHandler backupHandler = EUClientLib.getInstance().mBackupHandler;
        if (backupHandler == null) {
            throw new IllegalStateException("EUClientLib not initialized");
        }
        // All entries go out in one request with no callback.
        backupHandler.bulkBackup(settings, null /* callback */);
    }
}
