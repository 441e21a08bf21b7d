/*
 * Registers a persisted periodic job with the platform JobScheduler for the given uninstall job
 * descriptor. The period comes from a system property and defaults to one day. Unless override is
 * set, a job already pending with the same ID is left alone. Otherwise any job with that ID is
 * cancelled and replaced, which restarts its period.
 */
package com.amazon.systemappuninstalllib;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;


import com.amazon.tv.sysappsinternal.SystemPropertyUtil;

import java.util.concurrent.TimeUnit;

public final class UninstallJobScheduler {

    public static final String TAG = Utils.getSafeTag(UninstallJobScheduler.class.getSimpleName());

    public static void scheduleJob(final Context context, final UninstallJobInfo uninstallJobInfo, boolean override) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler == null) {
            Log.wtf(TAG, "Job Scheduler Service does not exist");
            return;
        }
        int jobId = uninstallJobInfo.getJobID();
        if (!override) {
            // Only the job IDs are compared, so a pending job with the same ID still counts as
            // scheduled even if its service or period differs.
            boolean isJobScheduled = scheduler.getAllPendingJobs().stream().map(JobInfo::getId).anyMatch(i -> i == jobId);
            if (isJobScheduled) {
                Log.i(TAG, "Scheduling : " + jobId + " skipped as it is already active");
                return;
            }
        }
        scheduler.cancel(jobId);
        // With the property unset, the period is one day, which is 86,400,000 milliseconds.
        long jobInterval = SystemPropertyUtil
                .getLongProperty("settings.uninstallJobInterval", TimeUnit.DAYS.toMillis(1));
        Log.d(TAG, "jobInterval: " + jobInterval);
        int result = scheduler.schedule(
                new JobInfo.Builder(uninstallJobInfo.getJobID(),
                        new ComponentName(context, uninstallJobInfo.getJobServiceClass()))
                        .setPersisted(true).setPeriodic(jobInterval).build());
        // Logs 1 on success and 0 on failure, which are the JobScheduler result codes.
        Log.i(TAG, "Schedule job result : " + result);
    }
}
