/*
 * Syncs device settings with a profile's stored settings when the profile is updated. It looks the
 * profile up asynchronously; child profiles and lookups that return no profile stop there. Each
 * profile-supported SettingKey with a stored row is restored onto the device in PROFILE_SWITCH
 * mode. Each supported key without a row has its current device value backed up into the profiles
 * table, and into EUBackupSettingsHelper when the key has an upgrade key. All of this happens in
 * the callback, so it runs whenever getPrismProfile calls onSuccess, not necessarily before
 * onHandleWork returns.
 */
package com.amazon.tv.settings.v2.profiles;

import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;
import android.util.Pair;

import com.amazon.prism.management.callback.ProfileOperationCallback;
import com.amazon.prism.management.data.Profile;
import com.amazon.prism.management.exceptions.ProfileOperationException;
import com.amazon.prism.management.responses.GetProfileResponse;
import com.amazon.tv.easyupgradeclientlib.model.Setting;
import com.amazon.tv.settings.v2.database.settingtable.SettingEntity;
import com.amazon.tv.settings.v2.easyupgrade.EUBackupSettingsHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.settinghandler.backup.BackupSettingInfo;
import com.amazon.tv.settings.v2.settinghandler.backup.BackupSettingsHelper;
import com.amazon.tv.settings.v2.settinghandler.restore.DimensionSettingValue;
import com.amazon.tv.settings.v2.settinghandler.restore.RestoreSettingInfo;
import com.amazon.tv.settings.v2.settinghandler.restore.SettingRestoreHandler;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Action service to be used when profile attributes are updated
 */
@SuppressWarnings({"checkstyle:magicnumber", "checkstyle:requirethis"})
public final class ProfileUpdateActionService extends JobIntentService {

    public static final String TAG = Utils.getSafeTag(ProfileUpdateActionService.class.getSimpleName());

    @Override
    public final void onHandleWork(final Intent intent) {
        final String action = intent.getAction();

        // Queued by ProfileUpdateReceiver, which has already checked the program id.
        if ("com.amazon.tv.settings.action.PROFILE_UPDATE".equals(action)) {
            // Captured by the callback below and used as the dimension key for every read and
            // write.
            final String profileId = intent.getStringExtra("PROFILE_ID");

            final ProfileOperationCallback<GetProfileResponse> callback =
                    new ProfileOperationCallback<GetProfileResponse>() {
                        @Override
                        public void onSuccess(final GetProfileResponse getProfileResponse) {
                            Log.i(TAG,"Getting prism profile success");

                            final Profile profile = getProfileResponse.getProfile();

                            // A missing profile is counted as an error metric, and no settings are
                            // restored or backed up.
                            if (profile == null) {
                                Log.e(TAG, "Prism Profile is null; aborting");

                                MinervaMetricHelper.recordCounterMetrics(getApplicationContext(), "e363k8q3",
                                        "7xcc/2/07330400", "profileErrorCounter", Collections.singletonList(
                                                Pair.create("profileErrorKey", "PrismProfileNotFound")));
                                return;
                            }

                            // Child profiles are skipped entirely: nothing is restored and nothing
                            // is backed up.
                            if (profile.isChild()) {
                                Log.i(TAG,"Profile is a child profile; ignoring");
                                return;
                            }

                            Log.i(TAG,"Backup and Restore operations on Profile update in progress");

                            MinervaMetricHelper.recordCounterMetrics(getApplicationContext(), "e363k8q3",
                                    "paff/2/03330400", "profileOpCounter", Collections.singletonList(
                                            Pair.create("profileOpKey", "ProfileUpdateActionStarted")));

                            // restoreSettings collects stored values to apply to the device, and
                            // settingsToBackup collects keys with no stored row whose device value
                            // must be saved.
                            final ArrayList<RestoreSettingInfo> restoreSettings = new ArrayList<>();
                            final ArrayList<SettingKey> settingsToBackup = new ArrayList<>();
                            // Maps each SettingKey to its stored row so the loop over all keys
                            // below can look rows up by key.
                            final Map<SettingKey, SettingEntity> map = new HashMap<>();

                            // This also returns an empty list when the feature is unsupported or
                            // the query fails, which sends control into the full-backup branch.
                            final List<SettingEntity> settingEntityList =
                                    ProfileSettingHelper.getAllProfileSettings(profileId);

                            // With no stored rows, every profile-supported key is queued for
                            // backup and nothing is restored.
                            if (settingEntityList.size() == 0) {
                                Log.i(TAG, "No settings found in profiles db for the profile id");
                                for (final SettingKey settingKey : SettingKey.values()) {
                                    if (settingKey.isProfilesSupported()) {
                                        settingsToBackup.add(settingKey);
                                    }
                                }
                            } else {
                                for (final SettingEntity settingEntity : settingEntityList) {
                                    try {
                                        // Stored names that are not SettingKey constants throw
                                        // here, are logged and skipped; if two rows share a name,
                                        // the later one wins in the map.
                                        SettingKey settingKey = SettingKey.valueOf(settingEntity.getName());
                                        map.put(settingKey, settingEntity);
                                    } catch (IllegalArgumentException ex) {
                                        Log.e(TAG, "Cannot find setting key for setting " + settingEntity.getName(), ex);
                                    }
                                }

                                // Each supported key goes to exactly one list. For example, if
                                // only key A has a row, A is restored and every other supported
                                // key is backed up.
                                for (final SettingKey settingKey : SettingKey.values()) {
                                    if (settingKey.isProfilesSupported()) {
                                        final SettingEntity settingEntity = map.get(settingKey);
                                        if (settingEntity != null) {
                                            final String value = settingEntity.getValue();
                                            // The placeholder string written by
                                            // buildProfileSettingEntity for null values is turned
                                            // back into a real null before restoring.
                                            final DimensionSettingValue dimensionSettingValue =
                                                    DimensionSettingValue.builder()
                                                            .settingValue(value.equals(
                                                                    "setting_value_null") ? null : value)
                                                            .version(settingEntity.getVersion())
                                                            .dimensionType(settingEntity.getDimensionType())
                                                            .dimensionKey(settingEntity.getDimensionKey())
                                                            .build();

                                            // Each key gets its own restore entry holding one
                                            // dimension value; the list is wrapped in a new
                                            // ArrayList so that it can be modified.
                                            restoreSettings.add(RestoreSettingInfo.builder()
                                                    .settingKey(settingKey)
                                                    .updateMode(UpdateMode.PROFILE_SWITCH)
                                                    .dimensionSettingValues(
                                                            new ArrayList<>(Collections.singletonList(dimensionSettingValue)))
                                                    .build());
                                        } else {
                                            settingsToBackup.add(settingKey);
                                        }
                                    }
                                }

                                // Restores run once, as a batch, after every stored key has been
                                // examined.
                                if (!restoreSettings.isEmpty()) {
                                    Log.i(TAG, "Changing device settings for current profile id");
                                    SettingRestoreHandler settingRestoreHandler = new SettingRestoreHandler();
                                    settingRestoreHandler.restoreSettings(restoreSettings);
                                }
                            }

                            // Reached from either branch: the empty-table case and the partly
                            // stored case both back up missing keys.
                            if (!settingsToBackup.isEmpty()) {
                                final BackupSettingsHelper backupSettingsHelper
                                        = new BackupSettingsHelper(getApplicationContext());

                                Log.i(TAG,"Backing up settings to profiles db and easyupgrade");

                                final List<SettingEntity> profileSettingEntityList = new ArrayList<>();
                                final ArrayList<Setting.SettingBuilder> euSettingsList = new ArrayList<>();

                                // Reads the current device values for just the missing keys.
                                List<BackupSettingInfo> backupSettingInfos =
                                        backupSettingsHelper.getSettings(settingsToBackup);

                                for (final BackupSettingInfo backupSettingInfo : backupSettingInfos) {
                                    final SettingKey settingKey = backupSettingInfo.getSettingKey();
                                    final String settingValue = backupSettingInfo.getSettingValue();

                                    // The three-argument overload stamps version "1" and the
                                    // current time, and replaces a null value with the
                                    // placeholder.
                                    final SettingEntity profileSettingEntity
                                            = ProfileSettingHelper.buildProfileSettingEntity(settingKey.name(),
                                                    settingValue, profileId);

                                    profileSettingEntityList.add(profileSettingEntity);

                                    final String euSettingKey = settingKey.getEuSettingKey();

                                    // Keys whose upgrade key is UNDEFINED are saved only to the
                                    // profiles table.
                                    if (!euSettingKey.equals("UNDEFINED")) {

                                        final Setting.SettingBuilder euSettingBuilder = Setting.builder()
                                                .key(euSettingKey)
                                                .value((settingValue != null) ? settingValue : "setting_value_null")
                                                .dimensionType("PROFILES")
                                                .dimensionKey(profileId);

                                        euSettingsList.add(euSettingBuilder);
                                    }
                                }

                                // bulkInsertProfileSettings itself still aborts when the profiles
                                // feature is unsupported.
                                if (!profileSettingEntityList.isEmpty())
                                    ProfileSettingHelper.bulkInsertProfileSettings(profileSettingEntityList);

                                if (!euSettingsList.isEmpty()) {
                                    EUBackupSettingsHelper.backupSetting(euSettingsList);
                                }
                            }
                        }

                        @Override
                        public void onFailure(final ProfileOperationException ex) {
                            Log.wtf(TAG,"Getting prism profile failed; aborting", ex);

                            MinervaMetricHelper.recordCounterMetrics(getApplicationContext(), "e363k8q3",
                                    "7xcc/2/07330400", "profileErrorCounter",
                                    Collections.singletonList(Pair.create("profileErrorKey",
                                            "GettingPrismProfileFailed_" + ex.getSubErrorCode())));
                        }
                    };

            // The first use may construct the factory's singleton manager.
            final IProfileManager profileManager =
                    ProfileManagerFactory.getInstance().getProfileManager();

            ((ProfileManager) profileManager).getPrismProfile(callback,profileId);
        } else {
            // Unrecognized actions are logged at warning level and ignored.
            Log.w(TAG, "Unknown action. Returning.");
        }
    }
}
