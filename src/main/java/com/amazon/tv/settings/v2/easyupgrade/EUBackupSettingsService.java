/*
 * Runs a one-off job that gathers every setting with an EU key and sends them all to the EU backup
 * handler in one bulk request, recording counters, data points and a timer through the metric
 * helper. onStartJob checks readiness, builds a result callback and hands the work to a
 * single-thread executor. It returns true so the job stays alive until finishJob calls
 * jobFinished. The callback and rescheduleJob decide the outcome: success or a non-recoverable
 * error ends the job, while recoverable errors or a system stop schedule another run. A failure
 * counter kept in shared preferences caps the retries, and fields set in onStartJob are shared by
 * the worker thread, the callback and onStopJob.
 */
package com.amazon.tv.settings.v2.easyupgrade;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.view.accessibility.CaptioningManager;

import com.amazon.tv.settings.v2.tv.device.DeviceCapability;

import com.amazon.tv.easyupgradeclientlib.EUClientLib;
import com.amazon.tv.easyupgradeclientlib.backup.BackupErrorCode;
import com.amazon.tv.easyupgradeclientlib.backup.BackupHandler;
import com.amazon.tv.easyupgradeclientlib.model.Setting;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.database.settingtable.SettingEntity;
import com.amazon.tv.settings.v2.profiles.ProfileManager;
import com.amazon.tv.settings.v2.profiles.ProfileManagerFactory;
import com.amazon.tv.settings.v2.profiles.ProfileSettingHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.backup.BackupSettingInfo;
import com.amazon.tv.settings.v2.settinghandler.backup.BackupSettingsHelper;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Job service that backs up the device-specific settings to EasyUpgrade. */
public class EUBackupSettingsService extends JobService {
    public static final String TAG = Utils.getSafeTag("EUBackupSettingsService");

    /**
     * These failure values are attached under METRIC_KEY_BACKUP_FAIL_ERROR_TYPE, so one failure
     * counter tells apart retry exhaustion, exceptions and an empty setting list.
     */
    private static final String METRIC_KEY_INITIAL_BACKUP_STOP_BY_SYSTEM =
            "INITIAL_BACKUP_STOPPED_BY_SYSTEM";
    private static final String METRIC_KEY_BACKUP_FAIL_ERROR_TYPE = "backupFailErrorType";
    private static final String METRIC_VALUE_BACKUP_FAIL_MAX_ATTEMPT_EXCEEDED =
            "MAX_BACKUP_FAILURE";
    private static final String METRIC_VALUE_BACKUP_FAIL_EXCEPTION = "EXCEPTION";
    private static final String METRIC_VALUE_BACKUP_FAIL_EMPTY_LIST = "EMPTY_SETTING";

    /**
     * Set in onStartJob, then read from the worker thread, the backup callback, onStopJob and
     * rescheduleJob.
     */
    public Context mAppContext;
    public SharedPreferences mDefaultSharedPreferences;

    /**
     * A new executor is created on each job start and shut down as soon as its single task is
     * queued. onStopJob interrupts it with shutdownNow.
     */
    public ExecutorService mExecutorService;
    public JobParameters mJobParameters;
    /**
     * Number of settings found, reported as a data metric on success. It stays 0 when the list is
     * empty.
     */
    public int mBackupSettingCount = 0;
    /**
     * finishJob reports the time elapsed since this point.
     */
    public long mBackupStartTimeMillis;

    @Override
    public final boolean onStartJob(final JobParameters jobParameters) {
        Log.i(TAG, "Backup setting to EasyUpgrade");
        mAppContext = getApplicationContext();
        // While the application is not initialized nothing is read. A new run is scheduled 15
        // minutes ahead, and false tells the system this job has no work left.
        if (!SettingsApplication.sInstance.isInitialized()) {
            Log.i(TAG, "Device is in locked state, rescheduling");
            Log.i(TAG, "Rescheduling backfill job immediate");
            Utils.scheduleEUBackfillJob(mAppContext, TimeUnit.MINUTES.toMillis(15L));
            return false;
        }
        // Timing starts only once the backup work is known to run.
        mBackupStartTimeMillis = System.currentTimeMillis();
        mJobParameters = jobParameters;
        mDefaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mAppContext);
        CaptioningManager captioningManager =
                (CaptioningManager) mAppContext.getSystemService(Context.CAPTIONING_SERVICE);
        SettingsApplication.sInstance.setCaptioningManager(captioningManager);
        // A single worker thread keeps the database reads and the bulk request off the main
        // thread, where JobService callbacks are delivered.
        mExecutorService = Executors.newSingleThreadExecutor();
        // The backup handler invokes this when the bulk request completes. Each path ends by
        // either finishing or rescheduling the job.
        final BackupHandler.BackupSettingCallback backupSettingCallback =
                new BackupHandler.BackupSettingCallback() {
                    @Override
                    public void onBackupSuccess() {
                        Log.i(TAG, "Backup is successful");
                        MinervaMetricHelper.recordCounterMetrics(
                                mAppContext,
                                "wvdtkq44",
                                "2yxo/2/02330400",
                                "easyUpgradeCounter",
                                Collections.singletonList(
                                        Pair.create("easyUpgradeKey", "INITIAL_BACKUP_SUCCESS")));
                        MinervaMetricHelper.recordDataMetrics(
                                mAppContext,
                                "wvdtkq44",
                                "kwzr/2/02330400",
                                "easyUpgradeData",
                                (long) mBackupSettingCount,
                                Collections.singletonList(
                                        Pair.create(
                                                "easyUpgradeDataKey",
                                                "INITIAL_BACKUP_SETTING_COUNT")));
                        // This writes 1 under backfill_current_version. commit writes it
                        // synchronously before the job is finished, and rescheduleJob writes the
                        // same value when retries run out.
                        mDefaultSharedPreferences
                                .edit()
                                .putInt(
                                        "backfill_current_version",
                                        1 /* value */)
                                .commit();
                        finishJob();
                    }

                    @Override
                    public void onBackupFailure(final BackupErrorCode errCode) {
                        Log.e(TAG, "Backup failed with " + errCode);
                        MinervaMetricHelper.recordCounterMetrics(
                                mAppContext,
                                "wvdtkq44",
                                "q39n/2/02330400",
                                "easyUpgradeBackupFail",
                                Collections.singletonList(
                                        Pair.create(
                                                METRIC_KEY_BACKUP_FAIL_ERROR_TYPE,
                                                String.valueOf(errCode))));
                        // Only these two codes lead to a retry. Every other code ends the job
                        // without scheduling a new run.
                        if (errCode == BackupErrorCode.EU_UNAVAILABLE
                                || errCode == BackupErrorCode.CLIENT_INFO_NOT_FOUND) { // recoverable failure
                            rescheduleJob(false /* stoppedBySystem */);
                        } else {
                            finishJob();
                        }
                    }
                };
        mExecutorService.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        // Everything that can fail runs inside this try, so any exception is
                        // counted as EXCEPTION and the job is still finished.
                        try {
                            BackupHandler backupHandler =
                                    EUClientLib.getInstance().mBackupHandler;
                            if (backupHandler == null) {
                                throw new IllegalStateException("EUClientLib not initialized");
                            }
                            ArrayList<SettingKey> settingKeyList = new ArrayList<>();
                            for (SettingKey key : SettingKey.values()) {
                                // Keys whose EU key is the literal string UNDEFINED are left out
                                // of the backup.
                                if ("UNDEFINED".equals(key.getEuSettingKey())) {
                                    continue;
                                }
                                settingKeyList.add(key);
                            }
                            BackupSettingsHelper backupSettingsHelper =
                                    new BackupSettingsHelper(mAppContext);
                            final List<BackupSettingInfo> settings =
                                    backupSettingsHelper.getSettings(settingKeyList);

                            // An empty list is recorded as a failure, not a success, and nothing
                            // is sent.
                            if (settings.size() == 0) {
                                MinervaMetricHelper.recordCounterMetrics(
                                        mAppContext,
                                        "wvdtkq44",
                                        "q39n/2/02330400",
                                        "easyUpgradeBackupFail",
                                        Collections.singletonList(
                                                Pair.create(
                                                        METRIC_KEY_BACKUP_FAIL_ERROR_TYPE,
                                                        METRIC_VALUE_BACKUP_FAIL_EMPTY_LIST)));
                                finishJob();
                                return;
                            }
                            mBackupSettingCount = settings.size();
                            List<SettingEntity> profileSettingEntities;
                            // When the profiles feature is off or the database read fails, this
                            // list stays empty. Profile-capable keys below then contribute no
                            // entries at all.
                            if (!DeviceCapability.isProfilesFeatureSupported()) {
                                Log.i(
                                        ProfileSettingHelper.TAG,
                                        "Profiles feature not supported in this device; returning empty list");
                                profileSettingEntities = Collections.emptyList();
                            } else {
                                try {
                                    Log.i(ProfileSettingHelper.TAG, "Getting all profile settings");
                                    profileSettingEntities =
                                            ProfileSettingHelper.mSettingDao
                                                    .getSettingsByDimensionType("PROFILES");
                                } catch (SQLiteException e) {
                                    // The database error is logged with wtf but not rethrown, so
                                    // the backup still goes ahead without profile rows.
                                    Log.wtf(
                                            ProfileSettingHelper.TAG,
                                            "Error while getting profile settings; returning empty list",
                                            e);
                                    profileSettingEntities = Collections.emptyList();
                                }
                            }
                            // Profile rows are grouped by the entity's name field. Example: two
                            // rows named X, for profiles p1 and p2, become one list of two under
                            // key X.
                            Map<String, List<SettingEntity>> mapKeytoProfileSettings =
                                    new HashMap<>();
                            if (!profileSettingEntities.isEmpty()) {
                                for (SettingEntity settingEntity : profileSettingEntities) {
                                    String key = settingEntity.name;
                                    List<SettingEntity> entities =
                                            mapKeytoProfileSettings.get(key);
                                    if (entities == null) {
                                        entities = new ArrayList<>();
                                    }
                                    entities.add(settingEntity);
                                    mapKeytoProfileSettings.put(key, entities);
                                }
                            }
                            ProfileManager profileManager =
                                    (ProfileManager)
                                            ProfileManagerFactory.getInstance()
                                                    .getProfileManager();
                            String defaultProfileId = profileManager.getDefaultProfileId();
                            String activeProfileId = profileManager.getActiveProfileId();
                            List<Setting> backupSettingList = new ArrayList<>();
                            for (BackupSettingInfo setting : settings) {
                                SettingKey settingKey = setting.getSettingKey();
                                // A key without profile support, or any key while either profile
                                // id is unknown, is sent as one global entry using the value read
                                // by BackupSettingsHelper. A null value becomes the string
                                // setting_value_null, so the entry always has a value.
                                if (!settingKey.isProfilesSupported()
                                        || activeProfileId == null
                                        || defaultProfileId == null) {
                                    // setting value is NULL, then pass value of string "setting_value_null"
                                    backupSettingList.add(
                                            Setting.builder()
                                                    .key(settingKey.getEuSettingKey())
                                                    .value(
                                                            setting.getSettingValue() != null
                                                                    ? setting.getSettingValue()
                                                                    : "setting_value_null")
                                                    .build());
                                    continue;
                                }
                                // The lookup uses the SettingKey enum constant name. Rows are
                                // matched only when their stored name equals that constant name.
                                List<SettingEntity> profileSettinglist =
                                        mapKeytoProfileSettings.get(settingKey.name());
                                // For profile-capable keys the value from settings is not used.
                                // Only stored profile rows are sent, and a key with no rows sends
                                // nothing.
                                List<Setting> settingList = Collections.emptyList();
                                if (profileSettinglist != null && !profileSettinglist.isEmpty()) {
                                    settingList = new ArrayList<>();
                                    for (SettingEntity settingEntity : profileSettinglist) {
                                        Setting.SettingBuilder builder =
                                                Setting.builder()
                                                        .key(settingKey.getEuSettingKey())
                                                        .value(settingEntity.value)
                                                        .dimensionType(settingEntity.dimensionType)
                                                        .dimensionKey(settingEntity.dimensionKey);
                                        settingList.add(builder.build());
                                        // A row for the default profile is sent twice: once with
                                        // its dimension and once as a global entry. Example: rows
                                        // for p1 (the default) and p2 give three entries: p1,
                                        // global, p2.
                                        if (settingEntity.dimensionKey.equals(defaultProfileId)) {
                                            // The same builder is reused after build, with both
                                            // dimension fields cleared to produce the global copy.
                                            builder.dimensionType(null).dimensionKey(null);
                                            settingList.add(builder.build());
                                        }
                                    }
                                }
                                backupSettingList.addAll(settingList);
                            }
                            // The worker returns after this call without finishing the job. The
                            // callback decides whether the job ends or is rescheduled.
                            backupHandler.bulkBackup(backupSettingList, backupSettingCallback);
                        } catch (Exception ex) {
                            Log.wtf(TAG, "Exception occurred during backfill. ", ex);
                            MinervaMetricHelper.recordCounterMetrics(
                                    mAppContext,
                                    "wvdtkq44",
                                    "q39n/2/02330400",
                                    "easyUpgradeBackupFail",
                                    Collections.singletonList(
                                            Pair.create(
                                                    METRIC_KEY_BACKUP_FAIL_ERROR_TYPE,
                                                    METRIC_VALUE_BACKUP_FAIL_EXCEPTION)));
                            finishJob();
                        }
                    }
                });
        // Shutdown executor as no new tasks will be added
        mExecutorService.shutdown();
        // True keeps the job running after this method returns. The job ends only through
        // finishJob.
        return true;
    }

    @Override
    public final boolean onStopJob(final JobParameters jobParameters) {
        // The system calls this when it stops the job early. The stop is counted, the worker is
        // interrupted and a new run is scheduled without touching the failure counter.
        Log.e(TAG, "Update settings to easyupgrade stopped");
        MinervaMetricHelper.recordCounterMetrics(
                mAppContext,
                "wvdtkq44",
                "2yxo/2/02330400",
                "easyUpgradeCounter",
                Collections.singletonList(
                        Pair.create("easyUpgradeKey", METRIC_KEY_INITIAL_BACKUP_STOP_BY_SYSTEM)));
        mExecutorService.shutdownNow();
        rescheduleJob(true /* stoppedBySystem */);
        // False, because rescheduleJob has already queued a new run through Utils.
        return false;
    }

    /**
     * Recoverable backup failures count toward a limit stored in shared preferences, while system
     * stops reschedule without counting.
     */
    public final void rescheduleJob(final boolean stoppedBySystem) {
        if (!stoppedBySystem) {
            int count =
                    mDefaultSharedPreferences.getInt(
                            "backup_failure_count", 0 /* default value */);
            // The stored count starts at 0 and grows by one per recoverable failure, so at most 30
            // retries are scheduled. The failure after that records MAX_BACKUP_FAILURE, writes the
            // completion value and stops without rescheduling.
            if (count == 30) {
                Log.e(TAG, "Unable to backfill the settings to EasyUpgrade");
                MinervaMetricHelper.recordCounterMetrics(
                        mAppContext,
                        "wvdtkq44",
                        "q39n/2/02330400",
                        "easyUpgradeBackupFail",
                        Collections.singletonList(
                                Pair.create(
                                        METRIC_KEY_BACKUP_FAIL_ERROR_TYPE,
                                        METRIC_VALUE_BACKUP_FAIL_MAX_ATTEMPT_EXCEEDED)));
                mDefaultSharedPreferences
                        .edit()
                        .putInt("backfill_current_version", 1 /* value */)
                        .apply();
                finishJob();
                return;
            }
            count += 1;
            Log.i(TAG, "Reschedule backupfill job, count : " + count);
            MinervaMetricHelper.recordDataMetrics(
                    mAppContext,
                    "wvdtkq44",
                    "kwzr/2/02330400",
                    "easyUpgradeData",
                    (long) count,
                    Collections.singletonList(
                            Pair.create("easyUpgradeDataKey", "INITIAL_BACKUP_RESCHEDULED")));
            // The count is kept in the default shared preferences, so it carries over between job
            // runs and is only ever incremented here.
            SharedPreferences.Editor editor = mDefaultSharedPreferences.edit();
            editor.putInt("backup_failure_count", count);
            editor.apply();
        }
        // The current job is finished first, then the next run is scheduled through the Utils
        // overload that takes no explicit delay.
        finishJob();
        Utils.scheduleEUBackfillJob(mAppContext);
    }

    public final void finishJob() {
        // This timer is recorded on every ending path, including failures, the empty list and
        // system stops.
        final long timeTakeToBackupSettingMillis =
                System.currentTimeMillis() - mBackupStartTimeMillis;
        MinervaMetricHelper.recordTimerMetrics(
                getApplicationContext(),
                "wvdtkq44",
                "lyyb/2/02330400",
                "timer",
                timeTakeToBackupSettingMillis,
                Collections.singletonList(
                        Pair.create(
                                "timerKey",
                                "INITIAL_BACKUP_TIME_MS")));
        // False tells the scheduler not to retry this job itself. Further runs come only from the
        // explicit Utils scheduling calls.
        jobFinished(mJobParameters, false);
    }
}
