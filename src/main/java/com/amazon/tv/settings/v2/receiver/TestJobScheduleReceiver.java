/*
 * Lets a test broadcast force one of several background jobs to be scheduled at once. onReceive
 * accepts only the force-schedule action, and only when the test_settings_jobs system property is
 * true. It then passes the job_id extra to scheduleJob, which switches on that id and calls the
 * matching scheduler or worker manager. Unknown actions and ids are only logged.
 */
package com.amazon.tv.settings.v2.receiver;

import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.storage.dynamicoffload.ClearCacheJobScheduler;
import com.amazon.systemappuninstalllib.UninstallJobInfo;
import com.amazon.systemappuninstalllib.UninstallJobScheduler;
import com.amazon.tv.settings.v2.search.index.IndexRequest;
import com.amazon.tv.settings.v2.search.index.SearchIndexingDataWorkersManager;
import com.amazon.tv.settings.v2.search.models.IndexAction;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;

import lombok.NonNull;

/**
 * BroadcastReceiver to test scheduling of various jobs in Settings-v2
 */
public class TestJobScheduleReceiver extends BroadcastReceiver {
    public static final String TAG = Utils.getSafeTag(TestJobScheduleReceiver.class.getSimpleName());

    @Override
    public void onReceive(@NonNull final Context context, final Intent intent) {
        if (intent == null) {
            Log.e(TAG, "Received null intent");
            return;
        }

        // A null action would make the string switch throw NullPointerException, hence the early
        // return.
        final String action = intent.getAction();
        if (action == null) {
            Log.e(TAG, "Intent action is null");
            return;
        }

        switch (action) {
            case "com.amazon.tv.settings.FORCE_SCHEDULE_JOB":
                // The property defaults to false when unset, so on builds without it the broadcast
                // only produces a log line.
                if (SystemPropertyUtil.getBooleanProperty("test_settings_jobs", false)) {
                    // A missing job_id extra is passed on as 0.
                    scheduleJob(context, intent.getIntExtra("job_id", 0));
                } else{
                    Log.i(TAG, "system property is not set for testing");
                }
                break;
            default:
                Log.e(TAG, "Unhandled intent received. Returning...");
                break;
        }
    }

    /**
     * Literal ids and Utils constants are mixed as case labels, so each constant must be a
     * compile-time constant distinct from every other label, or the switch will not compile.
     */
    private void scheduleJob (@NonNull final Context context, final int jobId) {
        switch (jobId) {
            case 1022:
                Log.i(TAG, "force re-indexing of settings search");
                // Rather than scheduling a job, this starts indexing workers directly with a
                // request to replace the whole settings index.
                SearchIndexingDataWorkersManager.getInstance(context)
                        .startDataIndexingWorkers(IndexRequest.builder()
                                .indexAction(IndexAction.INDEX_ALL_SETTINGS_REPLACED)
                                .build());
                break;
            case Utils.JOB_ID_EU_BACKFILL:
                Log.i(TAG, "force scheduling backfill job");
                Utils.scheduleEUBackfillJob(context);
                break;
            case 2001:
                Log.i(TAG, "force scheduling auto uninstall apps job");
                new UninstallJobScheduler();
                UninstallJobScheduler
                        .scheduleJob(context, UninstallJobInfo.AUTO_UNINSTALL_JOB, true);
                break;
            case Utils.JOB_ID_STORAGE_METRIC:
                Log.i(TAG, "force scheduling emit app storage metric job");
                // getSystemService can return null, so the scheduler is checked before it is
                // handed to the metric job helper; on null the method returns and nothing is
                // scheduled.
                JobScheduler jobScheduler =
                        (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                if (jobScheduler == null) {
                    Log.wtf(TAG, "Job Scheduler Service does not exist");
                    //job scheduler service does not exist
                    return;
                }
                Utils.scheduleStorageMetricJob(context, jobScheduler);
                break;
            case 4001:
                Log.i(TAG, "Force scheduling periodic cache cleanup job");
                new ClearCacheJobScheduler();
                ClearCacheJobScheduler.scheduleJob(context, true, 1L);
                break;
            case Utils.JOB_ID_REMOTE_CONFIG_FETCH:
                Log.i(TAG, "force scheduling arcus remote config fetch job");
                Utils.scheduleRemoteConfigFetchJob(context, true);
                break;
            case Utils.JOB_ID_SYNC_DEVICE_UPTIME:
                Log.i(TAG, "force scheduling device uptime sync job");
                Utils.scheduleSyncDeviceUptimeJob(context, true);
                break;
            // Ids matching no case are logged as errors and nothing is scheduled.
            default:
                Log.e(TAG, "Invalid jobId. Returning...");
                break;
        }
    }
}
