/*
 * Shared base for restore handlers. It decides which backed-up value applies to the active profile
 * and collects profile-database rows to be inserted later. The default and active profile ids are
 * read once, at construction. Subclasses call getRestoreSettingValue for each entry, then call
 * restoreProfileSettingsToProfilesDb once at the end to bulk-insert every row gathered.
 */
package com.amazon.tv.settings.v2.settinghandler.restore;

import android.util.Log;

import com.amazon.tv.settings.v2.database.settingtable.SettingEntity;
import com.amazon.tv.settings.v2.profiles.ProfileManager;
import com.amazon.tv.settings.v2.profiles.ProfileManagerFactory;
import com.amazon.tv.settings.v2.profiles.ProfileSettingHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BaseSettingRestoreHandler {
    public static final String TAG =
            Utils.getSafeTag("BaseSettingRestoreHandler");

    /**
     * Grows with each getRestoreSettingValue call and is never cleared, even after the bulk
     * insert.
     */
    public final ArrayList<SettingEntity> mProfileSettingEntityList;
    public final String mDefaultProfileId;
    public final String mActiveProfileId;

    public BaseSettingRestoreHandler() {
        this.mProfileSettingEntityList = new ArrayList<>();
        // The cast requires the factory to return a ProfileManager. A profile switch after
        // construction is not seen by this handler.
        final ProfileManager profileManager =
                (ProfileManager) ProfileManagerFactory.getInstance().getProfileManager();
        this.mDefaultProfileId = profileManager.getDefaultProfileId();
        this.mActiveProfileId = profileManager.getActiveProfileId();
    }

    /**
     * Extracts the setting value to restore and appropriately handles all profile verification.
     * Also handles the creation of profiles db settings.
     * @param restoreSettingInfo The setting info
     * @return The DimensionSettingValue that should be restored.
     */
    public final DimensionSettingValue getRestoreSettingValue(final RestoreSettingInfo restoreSettingInfo) {
        final SettingKey settingKey = restoreSettingInfo.getSettingKey();
        Log.i(TAG, "getting restore setting value for setting : " + settingKey);

        // Keys without profile support use the default-dimension value directly, and no profile
        // rows are queued.
        if (!settingKey.isProfilesSupported()) {
            final DimensionSettingValue dimensionSettingValue = RestoreHelper.getDefaultDimensionSettingValue(restoreSettingInfo);
            Log.i(TAG, "restoring; returning default dimension setting value");
            return dimensionSettingValue;
        }

        // With no default profile id, the device is treated as having no profiles, and the same
        // default-dimension path is used.
        if (this.mDefaultProfileId == null) {
            final DimensionSettingValue dimensionSettingValue = RestoreHelper.getDefaultDimensionSettingValue(restoreSettingInfo);
            Log.i(TAG, "restoring; returning default dimension setting value");
            return dimensionSettingValue;
        }

        ArrayList<SettingEntity> settingEntityList = null;
        DimensionSettingValue defaultProfileDimensionSettingValue;
        DimensionSettingValue activeProfileDimensionSettingValue;

        // Maps each profile id found under the "PROFILES" dimension of the backup to that
        // profile's value.
        final Map<String, DimensionSettingValue> restoreDimensionKeyValueMap =
                RestoreHelper.buildDimensionKeyMap(restoreSettingInfo, "PROFILES");

        defaultProfileDimensionSettingValue =
                restoreDimensionKeyValueMap.get(this.mDefaultProfileId);
        activeProfileDimensionSettingValue =
                restoreDimensionKeyValueMap.get(this.mActiveProfileId);

        // The backup carries values for the current profile ids. Every profile in the map gets a
        // row, and the active profile's value is returned, which is null if only the default
        // profile had one. Example: map {P1:"true", P2:"false"}, default P1, active P2 queues two
        // rows and returns P2's value "false".
        if (defaultProfileDimensionSettingValue != null || activeProfileDimensionSettingValue != null) {
            settingEntityList = new ArrayList<>();
            for (String key : restoreDimensionKeyValueMap.keySet()) {
                final DimensionSettingValue dimensionSettingValue =
                        restoreDimensionKeyValueMap.get(key);
                final SettingEntity profileSettingEntity =
                        ProfileSettingHelper.buildProfileSettingEntity(
                                settingKey.name(),
                                dimensionSettingValue.getSettingValue(), key,
                                dimensionSettingValue.getVersion());
                settingEntityList.add(profileSettingEntity);
            }
            Log.i(TAG, "restoring; added all setting values to profiles db; returning active profile setting value;");
        } else {
            // The backup carries no value for the current profile ids, so the default-dimension
            // value is used instead.
            final DimensionSettingValue dimensionSettingValue = RestoreHelper.getDefaultDimensionSettingValue(restoreSettingInfo);
            if (dimensionSettingValue == null) {
                Log.e(TAG, "restoring from profiles unsupported device; default dimension setting value is null; returning null");
                return null;
            }

            // The active profile id must be non-null here. When the default profile is active, the
            // value is returned for direct use and no row is queued.
            if (this.mActiveProfileId.equals(this.mDefaultProfileId)) {
                Log.i(TAG, "restoring from profiles unsupported device; default profile is active; returning default dimension setting value");
                return dimensionSettingValue;
            }

            // The default profile gets the value as a row, but activeProfileDimensionSettingValue
            // is null on this path, so the caller applies nothing to the active profile.
            final SettingEntity defaultProfileSettingEntity =
                    ProfileSettingHelper.buildProfileSettingEntity(
                            settingKey.name(),
                            dimensionSettingValue.getSettingValue(), this.mDefaultProfileId,
                            dimensionSettingValue.getVersion());
            settingEntityList = new ArrayList<>();
            settingEntityList.add(defaultProfileSettingEntity);
            Log.i(TAG, "restoring from profiles unsupported device; default profile is not active; adding default dimension setting value for default profile in profiles db");
        }
        // Both profile branches reach this point, so rows are queued whether or not a value is
        // returned.
        this.mProfileSettingEntityList.addAll(settingEntityList);
        return activeProfileDimensionSettingValue;
    }

    /**
     * Inserts the collected profile settings into the profiles database
     */
    public final void restoreProfileSettingsToProfilesDb() {
        // Skips the database call when no rows were queued, for example when every key lacked
        // profile support.
        if (!this.mProfileSettingEntityList.isEmpty()) {
            ProfileSettingHelper.bulkInsertProfileSettings(this.mProfileSettingEntityList);
        }
    }
}
