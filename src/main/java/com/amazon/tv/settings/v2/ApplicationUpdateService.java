/*
 * Runs after an application update, as queued JobIntentService work, to bring the app's background
 * state up to date. It first lists the pending JobScheduler jobs and schedules each tracked job
 * whose id is missing. It then removes one package on a single device model and queues the
 * autocomplete keyboard sync work. Finally it runs a chain of numbered upgrade steps, from the
 * version stored in default SharedPreferences up to version 5, and stores 5 when they finish. The
 * steps share the preferences and context fields assigned at the start of onHandleWork.
 */
package com.amazon.tv.settings.v2;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.JobIntentService;
import android.util.Log;
import android.util.Pair;

import com.amazon.dcp.ota.OTAController;
import com.amazon.dcp.ota.OTAUnavailableException;
import com.amazon.ftvcapabilitylibrary.constants.Capability;
import com.amazon.systemappuninstalllib.sharedprefs.AutoUninstallSharedPrefs;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.profiles.ProfileManager;
import com.amazon.tv.settings.v2.profiles.ProfileManagerFactory;
import com.amazon.tv.settings.v2.tv.AutoCompleteKeyboardWeblabSyncService;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsutilslib.locale.LocaleSetting;
import com.amazon.tv.sysappsutilslib.locale.manager.LocaleSettingManager;
import com.amazon.tv.util.UserLocationManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ApplicationUpdateService extends JobIntentService {
    public static final String TAG = Utils.getSafeTag("ApplicationUpdateService");
    /**
     * Application context used for the system services, the job scheduling helpers and
     * OTAController.
     */
    public Context mAppContext;
    /**
     * The service instance itself; it is used where the code needs a content resolver, the OOBE
     * check and metric recording.
     */
    public ApplicationUpdateService mContext;
    public SharedPreferences mSharedPreferences;

    /**
     * All fields are assigned at the start of this method, so they are valid only while work is
     * being handled. A missing JobScheduler skips job scheduling, but the package cleanup and
     * version upgrade below still run.
     */
    @Override
    public final void onHandleWork(final Intent intent) {
        mContext = this;
        // The default preferences file holds backfill_current_version, backup_failure_count and
        // current_version.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mAppContext = getApplicationContext();
        JobScheduler jobScheduler = (JobScheduler) mAppContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            Log.wtf(TAG, "Job Scheduler Service does not exist");
        } else {
            // Collect the ids of all pending jobs so that missing ones can be scheduled
            HashSet<Integer> pendingJobIds = new HashSet<>();
            // A single pass both refreshes the storage metric job and collects every pending id
            // for the checks below.
            for (JobInfo info : jobScheduler.getAllPendingJobs()) {
                if ("com.amazon.tv.settings.v2.EmitStorageMetricService"
                        .equals(info.getService().getClassName())) {
                    // Called once for each pending job backed by that service class, so an already
                    // pending storage metric job is scheduled again here.
                    Utils.scheduleStorageMetricJob(mAppContext, jobScheduler);
                }
                pendingJobIds.add(info.getId());
            }
            if (!pendingJobIds.contains(Utils.JOB_ID_EU_BACKFILL)) {
                int backfillVersion = mSharedPreferences.getInt("backfill_current_version", 0);
                Log.i(TAG, "Backfill currentVersion : " + backfillVersion);
                // A missing key reads as 0, so the backfill is scheduled on any device that has
                // never stored backfill version 1 or higher.
                if (backfillVersion < 1) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    // The failure counter is reset and committed synchronously before the backfill
                    // job is scheduled.
                    editor.putInt("backup_failure_count", 0);
                    editor.commit();
                    Utils.scheduleEUBackfillJob(mAppContext);
                }
            }
            if (!pendingJobIds.contains(Utils.JOB_ID_DEFAULT_PROFILE_UPDATE)) {
                // Schedules only while no default profile id exists.
                scheduleDefaultProfileUpdateJob();
            }
            if (!pendingJobIds.contains(Utils.JOB_ID_STORAGE_METRIC)) {
                Utils.scheduleStorageMetricJob(mAppContext, jobScheduler);
            }
            // Each of these blocks schedules its job only when its id is absent from the pending
            // set, so a job that is already queued keeps its current timing.
            if (!pendingJobIds.contains(Utils.JOB_ID_REMOTE_CONFIG_FETCH)) {
                Log.i(TAG, "Scheduling Remote config fetch job");
                Utils.scheduleRemoteConfigFetchJob(getApplicationContext(), false);
            }
            if (!pendingJobIds.contains(Utils.JOB_ID_SYNC_DEVICE_UPTIME)) {
                if (mContext == null) {
                    Log.wtf(TAG, "scheduleSyncDeviceUptime: Context NULL, returning!");
                } else if (DeviceInfo.getInstance().mDeviceCapabilityProvider
                        .isSupported(Capability.DEVICE_UPTIME_FEATURE)) {
                    Utils.scheduleSyncDeviceUptimeJob(mContext, false);
                } else {
                    Log.i(TAG, "Unable to schedule job, Uptime Feature not supported");
                }
            }
        }
        // Runs only when Build.MODEL equals "AFTT", and it runs on every invocation, not only
        // during a version upgrade.
        if ("AFTT".equals(Build.MODEL)) {
            for (PackageInfo info : mAppContext.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA)) {
                if ("com.amazon.amazonvideo.livingroom.firetv".equals(info.packageName)) {
                    Log.i(TAG, "PV living room app found, removing");
                    // A null second argument is passed to the uninstall call, and a counter metric
                    // is recorded for each match found.
                    SettingsApplication.sInstance.uninstallPackage("com.amazon.amazonvideo.livingroom.firetv", null);
                    MinervaMetricHelper.recordCounterMetrics(this, "wvdtkq44", "gken/2/02330400", "userCounter",
                            Collections.singletonList(Pair.create("userKey", "PVLivingRoomAppOTACleanedup")));
                }
            }
        }
        Log.i(TAG, "Starting the AutoCompleteKeyboardWeblabSyncService job");
        Intent syncIntent = new Intent();
        syncIntent.setAction("com.amazon.tv.settings.SYNC_AUTOCOMPLETE_KEYBOARD_WEBLAB");
        syncIntent.setClass(mAppContext, AutoCompleteKeyboardWeblabSyncService.class);
        // Queued with the fixed job id 1019; the explicit class on the intent targets the sync
        // service directly.
        JobIntentService.enqueueWork(mAppContext, AutoCompleteKeyboardWeblabSyncService.class, 1019, syncIntent);
        // A missing key reads as 0, so a fresh install runs every upgrade step.
        int currentVersion = mSharedPreferences.getInt("current_version", 0);
        if (currentVersion == 5) {
            Log.i(TAG, "Application already at latest version=5");
        } else if (currentVersion > 5) {
            // A stored version above 5 is left unchanged and no steps run.
            Log.e(TAG, "Application downgraded without increasing latest version.");
        } else {
            // Apply every upgrade step from the stored version up to the latest one
            Log.i(TAG, "Application update process started; current version=" + currentVersion);
            // The conditions use <= and are not exclusive, so every step from the stored version
            // upward runs in order. For example, a stored version of 3 skips the version 1 and 2
            // steps and runs the version 4 and 5 steps.
            if (currentVersion <= 0) {
                Log.i(TAG, "Updating to version 1.");
                // Only for the one preferred marketplace id checked here, it turns the featured
                // item video setting on and sets its volume to 1.0 in global settings.
                if ("A21TJRUUN4KGV".equals(UserLocationManager.getPreferredMarketplace())) {
                    ContentResolver contentResolver = mContext.getContentResolver();
                    Settings.Global.putInt(contentResolver, "com.amazon.tv.settings.featured_item_video_enabled", 1);
                    Settings.Global.putFloat(contentResolver, "com.amazon.tv.settings.featured_item_video_volume", 1.0F);
                }
            }
            if (currentVersion <= 1) {
                Log.i(TAG, "Updating to version 2.");
            }
            if (currentVersion <= 2) {
                Log.i(TAG, "Updating to version 3.");
            }
            if (currentVersion <= 3) {
                Log.i(TAG, "Updating to version 4.");
            }
            if (currentVersion <= 4) {
                Log.i(TAG, "Updating to version 5.");
                Log.i(TAG, "Backfill auto uninstalled apps to sharedprefs");
                OTAController controller = new OTAController(mAppContext);
                AutoUninstallSharedPrefs prefs = new AutoUninstallSharedPrefs(mAppContext);
                try {
                    // The unchecked cast treats each blocked entry as a package name, and each one
                    // is added to the auto-uninstall preferences.
                    for (String packageName : (List<String>) (List) controller.getAllBlockedApps()) {
                        prefs.add(packageName);
                    }
                } catch (OTAUnavailableException e) {
                    // The failure is logged and the rest of the version 5 step still runs.
                    Log.wtf(TAG, "get blocked apps failed!");
                }
                // Runs again during the upgrade and, as before, does nothing once a default
                // profile id exists.
                scheduleDefaultProfileUpdateJob();
                Log.i(TAG, "Backfill existing locale setting to Vizzini Content provider");
                // On a device still in OOBE the locale backfill is skipped, and because version 5
                // is stored below it is not tried again on later runs.
                if (!Utils.isOobeComplete(mContext)) {
                    Log.i(TAG, "OOBE is active, skipping backfill");
                } else {
                    LocaleSettingManager localeSettingManager = SettingsApplication.sInstance.getLocaleSettingManager();
                    Object cachedValue;
                    // Reads the cached value while holding the manager's monitor, so a concurrent
                    // writer synchronized on the same object cannot be seen halfway through.
                    synchronized (localeSettingManager) {
                        cachedValue = localeSettingManager.mCachedValue;
                    }
                    if (cachedValue != null) {
                        Log.i(TAG, "Alexa locale setting not null, skipping backfill");
                    } else {
                        Log.i(TAG, "Current Alexa Locale setting found to be null, updating existing setting to Vizzini");
                        // Writes a locale setting built from the current default locale and
                        // records a separate pass or fail counter depending on the result.
                        if (localeSettingManager.updateAlexaLocaleContentProvider(LocaleSetting.builder()
                                .primaryLocale(Locale.getDefault()).build())) {
                            Log.i(TAG, "Succesfully backfilled Alexa locale setting");
                            MinervaMetricHelper.recordCounterMetrics(mContext, "5f68roj5", "g5kl/2/02330400",
                                    "prefUserCounter",
                                    Collections.singletonList(Pair.create("prefUserKey", "alexa_locale_backfill_passed")));
                        } else {
                            Log.e(TAG, "Failed to backfill Alexa locale setting");
                            MinervaMetricHelper.recordCounterMetrics(mContext, "5f68roj5", "g5kl/2/02330400",
                                    "prefUserCounter",
                                    Collections.singletonList(Pair.create("prefUserKey", "alexa_locale_backfill_failed")));
                        }
                    }
                }
            }
            Log.i(TAG, "Application update process completed; latest version=5");
            // Version 5 is stored even when the blocked-app or locale backfill failed. commit()
            // writes synchronously and returns false on failure, in which case the stored version
            // is unchanged and every step runs again on the next invocation.
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt("current_version", 5);
            if (editor.commit()) {
                Log.i(TAG, "Successfully persisted latest version.");
            } else {
                Log.e(TAG, "Failed to persist latest version.");
            }
        }
    }

    /**
     * Schedules the default profile update job, delayed by TimeUnit.MINUTES.toMillis(15) = 900,000
     * ms, only when no default profile id is set yet.
     */
    public final void scheduleDefaultProfileUpdateJob() {
        if (((ProfileManager) ProfileManagerFactory.getInstance().getProfileManager()).getDefaultProfileId() == null) {
            long delayMillis = TimeUnit.MINUTES.toMillis(15L);
            Utils.scheduleDefaultProfileUpdateJob(mAppContext, delayMillis);
        }
    }
}
