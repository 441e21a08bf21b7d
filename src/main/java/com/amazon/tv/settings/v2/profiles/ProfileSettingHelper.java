package com.amazon.tv.settings.v2.profiles;

import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.amazon.tv.settings.v2.tv.device.DeviceCapability;

import com.amazon.tv.settings.v2.database.SettingsDatabase;
import com.amazon.tv.settings.v2.database.settingtable.SettingDao;
import com.amazon.tv.settings.v2.database.settingtable.SettingEntity;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.Collections;
import java.util.List;

import lombok.NonNull;

/**
 * Class that provides methods to perform DB operations on the profiles table
 */
@SuppressWarnings({"checkstyle:requirethis"})
public final class ProfileSettingHelper {

    public static final String TAG = Utils.getSafeTag(ProfileSettingHelper.class.getSimpleName());

    // Resolved once when the class is first loaded, so the settings database must be obtainable by
    // then.
    public static final SettingDao mSettingDao = SettingsDatabase.getInstance().getSettingDao();

    /**
     * Inserts a profile setting to the database
     *
     * @param name    Name of the setting
     * @param value   Value of the setting
     * @throws java.lang.NullPointerException if <code>name</code> or <code>value</code> is <code>null</code>
     */
    public static void insertProfileSetting(@NonNull final String name, @NonNull final String value) {
        // Settings inserted without a version default to version "1".
        insertProfileSetting(name, value, "1");
    }

    /**
     * Inserts a profile setting to the database
     *
     * @param name    Name of the setting
     * @param value   Value of the setting
     * @param version Version of the setting
     * @throws java.lang.NullPointerException if <code>name</code>, <code>value</code>
     *         or <code>version</code> is <code>null</code>
     */
    public static void insertProfileSetting(@NonNull final String name,
                                            @NonNull final String value,
                                            @NonNull final String version) {
        // On devices without the profiles feature every write is a silent no-op.
        if (!DeviceCapability.isProfilesFeatureSupported()) {
            Log.i(TAG, "Profiles feature not supported in this device; aborting insertion");
            return;
        }

        final IProfileManager profileManager = ProfileManagerFactory.getInstance().getProfileManager();

        // Settings are always stored against the profile active at call time, not one chosen by
        // the caller.
        final String currentProfileId = ((ProfileManager) profileManager).getActiveProfileId();

        // With no active profile there is no key to store under, so the setting is dropped.
        if (currentProfileId == null) {
            Log.e(TAG, "active profile id null; aborting insertion");
            return;
        }

        Log.i(TAG, "Inserting profile specific setting; name: " + name + "; value: " + value);

        final SettingEntity setting = buildProfileSettingEntity(name, value, currentProfileId, version);

        // Database errors are logged and swallowed; callers cannot tell whether the insert
        // happened.
        try {
            mSettingDao.insertSetting(setting);
        } catch (SQLiteException ex) {
            Log.wtf(TAG,"Error while inserting profile setting", ex);
        }
    }

    /**
     * Bulk inserts a list of profile settings to the database
     *
     * @param settingEntityList    List of setting entities to be inserted
     * @throws java.lang.NullPointerException if <code>settingEntityList</code> is <code>null</code>
     */
    public static void bulkInsertProfileSettings(@NonNull final List<SettingEntity> settingEntityList) {
        if (!DeviceCapability.isProfilesFeatureSupported()) {
            Log.i(TAG, "Profiles feature not supported in this device; aborting insertion");
            return;
        }

        try {
            Log.i(TAG, "Bulk inserting profile specific settings : " + settingEntityList.size());
            mSettingDao.bulkInsertSettings(settingEntityList);
        } catch (SQLiteException ex) {
            Log.wtf(TAG,"Error while bulk inserting profile settings", ex);
        }
    }

    /**
     * Retrieves a particular profile setting based on setting name
     *
     * @param settingName          Name of the setting
     * @param profileId            Profile Id of the setting
     * @throws java.lang.NullPointerException if <code>settingName</code> or
     *         <code>profileId</code> is <code>null</code>
     */
    public static SettingEntity getProfileSetting(@NonNull final String settingName,
                                                  @NonNull final String profileId) {
        // Null here means either "feature unsupported", "not found" or "database error"; callers
        // cannot distinguish them.
        if (!DeviceCapability.isProfilesFeatureSupported()) {
            Log.i(TAG, "Profiles feature not supported in this device; returning null");
            return null;
        }

        try {
            Log.i(TAG, "Getting profile setting: " + settingName);
            return mSettingDao.getSettingByNameAndDimension(settingName, "PROFILES", profileId);
        } catch (SQLiteException ex) {
            Log.wtf(TAG,"Error while getting profile setting; returning null", ex);
            return null;
        }
    }

    /**
     * Retrieves all profile settings related to the given profile-id
     *
     * @param profileId   Profile Id
     * @throws java.lang.NullPointerException if <code>profileId</code> is <code>null</code>
     */
    public static List<SettingEntity> getAllProfileSettings(@NonNull final String profileId) {
        // Returns an empty list rather than null in every failure case, so callers can iterate
        // without a null check.
        if (!DeviceCapability.isProfilesFeatureSupported()) {
            Log.i(TAG, "Profiles feature not supported in this device; returning empty list");
            return Collections.emptyList();
        }

        try {
            Log.i(TAG, "Getting all settings related to specified profile Id");
            return mSettingDao.getSettingsByDimensionTypeAndKey("PROFILES", profileId);
        } catch (SQLiteException ex) {
            Log.wtf(TAG,"Error while getting profile settings; returning empty list", ex);
            return Collections.emptyList();
        }
    }

    /**
     * Clears all the settings in the profiles table
     * that corresponds to the given dimension key (which is the profile-id)
     *
     * @param profileId Profile Id of the settings
     * @throws java.lang.NullPointerException if <code>profileId</code> is <code>null</code>
     */
    public static void clearAllProfileSettings(@NonNull final String profileId) {
        // Unlike the other operations this does not check the profiles feature flag, so it clears
        // rows even where the feature is off.
        try {
            int rowsAffected = mSettingDao.removeSettingsByDimensionTypeAndKey("PROFILES", profileId);
            Log.i(TAG, "Cleared " + rowsAffected
                + " profile specific settings for the given profile Id");
        } catch (SQLiteException ex) {
            Log.wtf(TAG,"Error while clearing profile settings", ex);
        }
    }

    @NonNull
    public static SettingEntity buildProfileSettingEntity(@NonNull final String name,
                                                          final String value,
                                                          @NonNull final String profileId) {
        return buildProfileSettingEntity(name, value, profileId, "1");
    }

    @NonNull
    public static SettingEntity buildProfileSettingEntity(@NonNull final String name,
                                                          final String value,
                                                          @NonNull final String profileId,
                                                          @NonNull final String version) {
        // The timestamp is taken at build time, not at insert time, so a bulk insert carries the
        // times its entities were built.
        final long modifiedTime = System.currentTimeMillis();

        return SettingEntity
                .builder()
                .name(name)
                .value((value == null) ? "setting_value_null" : value)
                .dimensionType("PROFILES")
                .dimensionKey(profileId)
                .version(version)
                .modifiedTime(modifiedTime)
                .build();
    }
}
