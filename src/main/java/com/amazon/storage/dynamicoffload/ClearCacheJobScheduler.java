/*
 * Schedules the persisted cache-clearing job that runs ClearCacheService under the fixed job id
 * 4001. Unless a reschedule is forced, a job with that id that is already pending is kept and
 * reported as scheduled. Otherwise any existing job is cancelled and a new one is submitted with
 * the given minimum delay. The method returns true only when the scheduler accepts the job.
 */
package com.amazon.storage.dynamicoffload;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import com.amazon.storage.dynamicoffload.service.ClearCacheService;

import java.util.Iterator;

public final class ClearCacheJobScheduler {
  public static final String TAG = Utils.getSafeTag("ClearCacheJobScheduler");
  
  public static boolean scheduleJob(Context context, boolean forceReschedule, long minimumLatency) {
    boolean scheduled;
    JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    if (jobScheduler == null) {
      Log.e(TAG, "Job Scheduler Service does not exist");
      return false;
    } 
    if (!forceReschedule) {
      // Keep an already pending job instead of replacing it
      Iterator<JobInfo> iterator = jobScheduler.getAllPendingJobs().iterator();
      boolean isActive = false;
      while (iterator.hasNext()) {
        if (iterator.next().getId() == 4001) {
          isActive = true;
          break;
        } 
      } 
      if (isActive) {
        Log.i(TAG, "Scheduling : 4001 skipped as it is already active");
        return true;
      } 
    } 
    // Cancelling first keeps at most one job with id 4001, so a forced reschedule replaces the old
    // delay instead of adding a second job.
    jobScheduler.cancel(4001);
    int result = jobScheduler.schedule((new JobInfo.Builder(4001, new ComponentName(context, ClearCacheService.class)))
        .setPersisted(true)
        .setMinimumLatency(minimumLatency)
        .build());
    Log.i(TAG, "Schedule job result : " + result);
    // The value 1 is JobScheduler.RESULT_SUCCESS, and any other result is treated as a failure to
    // schedule.
    if (result == 1) {
      scheduled = true;
    } else {
      scheduled = false;
    } 
    return scheduled;
  }
}
