/*
 * A scheduled job that adds up how long the device has been running across reboots. Each run reads
 * the last saved SystemClock.uptimeMillis value and the running total from DeviceUptimeHelper's
 * shared preferences. It adds the time since that reading to the total, then saves the new total
 * and the current uptime for the next run. The work runs on a single-thread executor: onStartJob
 * returns true and the runnable calls jobFinished when it is done. If the application is not
 * initialized yet, the job ends at once and asks to be rescheduled.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.tv.device.details.DeviceUptimeHelper;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * This service is used to track the time that the device has been powered on.
 * It saves differences in device uptime to shared preferences.
 */
public class SyncDeviceUptimeService extends JobService {

    /**
     * The executor has a single thread and is shut down when the service is destroyed. Any later execute on
     * this instance is rejected, and the catch only logs that.
     */
    public static final String TAG = Utils.getSafeTag("SyncDeviceUptimeService");
    /**
     * With a single thread, queued runs execute one after another, so two jobs never update the
     * preferences at the same time.
     */
    public final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    @Override
    public final boolean onStartJob(final JobParameters params) {

        // jobFinished with reschedule set to true asks for a later retry; returning false then
        // reports that no work is still running.
        if (!SettingsApplication.sInstance.isInitialized()) {
            Log.i(TAG, "Device is in locked state, rescheduling");
            jobFinished(params, true);
            return false;
        }

        Log.i(TAG, "Starting Job");
        // Created on the calling thread and captured by the runnable, which uses only its shared
        // preferences.
        final DeviceUptimeHelper deviceUptimeHelper1 = new DeviceUptimeHelper(this);

        try {
            mExecutor.execute(new Runnable() {
                @Override public final void run() {
                    Log.i(TAG, "running Job Uptime Service");
                    final DeviceUptimeHelper deviceUptimeHelper = deviceUptimeHelper1;
                    // save uptime to shared preferences
                    final long uptimeFromClock = SystemClock.uptimeMillis();
                    final SharedPreferences sharedPreferences = deviceUptimeHelper.mSharedPreferences;
                    final long uptimeSinceBoot = sharedPreferences.getLong("UPTIME_SINCE_BOOT", 0L);
                    final long totalUptime = sharedPreferences.getLong("TOTAL_SYSTEM_UPTIME", 0L);
                    // Time since the last sync. For example, a saved mark of 3,600,000 and a clock
                    // reading of 5,400,000 give an elapsed time of 1,800,000 ms added to the
                    // total.
                    long elapsed = uptimeFromClock - uptimeSinceBoot;
                    final String helperTag = DeviceUptimeHelper.TAG;
                    // Uptime restarts from zero at boot. After a reboot, the whole current uptime
                    // plus DRIFT_CORRECTION counts as elapsed. For example, a clock reading of
                    // 600,000 against a saved mark of 5,400,000 adds 600,000 + DRIFT_CORRECTION.
                    if (elapsed < 0L) {
                        // the clock went back, so the device has rebooted since the last sync
                        Log.d(helperTag, "Device Boot Detected, Adding 7.5 mins of drift");
                        elapsed = DeviceUptimeHelper.DRIFT_CORRECTION + uptimeFromClock;
                    }
                    final long newTotalUptime = elapsed + totalUptime;
                    Log.d(helperTag,
                            String.format("getting %s : %d, %s : %d, %s : %d, %s : %d",
                                    "totalUptimeFromSharedPrefs", totalUptime,
                                    "uptimeSinceBootFromSharedPrefs", uptimeSinceBoot,
                                    "uptimeSinceBootFromClock", uptimeFromClock,
                                    "totalUptimeFromClock", newTotalUptime));
                    // The clock is read again instead of reusing uptimeFromClock, so the saved
                    // mark includes the time spent in this run, and the next run measures from
                    // this point.
                    final long currentUptime = SystemClock.uptimeMillis();
                    Log.d(helperTag, "Setting TOTAL_SYSTEM_UPTIME to: " + newTotalUptime);
                    // apply updates the in-memory values at once and writes them to disk in the
                    // background.
                    final SharedPreferences.Editor totalEditor = sharedPreferences.edit();
                    totalEditor.putLong("TOTAL_SYSTEM_UPTIME", newTotalUptime);
                    totalEditor.apply();
                    Log.d(helperTag, "Setting UPTIME_SINCE_BOOT to: " + currentUptime);
                    final SharedPreferences.Editor bootEditor = sharedPreferences.edit();
                    bootEditor.putLong("UPTIME_SINCE_BOOT", currentUptime);
                    bootEditor.apply();
                    // jobFinished is called only from the runnable, so the job counts as running
                    // until both values have been written.
                    jobFinished(params, false);
                }
            });
        } catch (RejectedExecutionException e) {
            // Rejection happens once onDestroy has shut down the executor; onStartJob still
            // returns true afterwards.
            Log.e(TAG, "RejectedExecutionException occurred.", e);
        }
        // Returning true tells JobScheduler that the work continues on another thread and will end
        // with jobFinished.
        return true;
    }

    @Override
    public final boolean onStopJob(final JobParameters params) {

        Log.i(TAG, "onStopJob called");
        // Returning true asks for the stopped job to be rescheduled; a runnable that is already
        // queued is not cancelled.
        return true;
    }

    @Override
    public void onDestroy() {
        // shutdown lets an already queued runnable finish but refuses any new ones.
        mExecutor.shutdown();
        super.onDestroy();
    }
}
