package com.amazon.tv.settings.v2.remoteconfig;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.settings.v2.job.JobParams;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import lombok.Setter;

/**
 * Job service that runs all the config syncs and schedules its next run
 */
public class RemoteConfigFetchService extends JobService implements ConfigSyncOrchestrator.ConfigSyncListener {

    public static final String TAG = Utils.getSafeTag(RemoteConfigFetchService.class.getSimpleName());
    public long mStartTimeMillis;
    @Getter
    @Setter
    public JobParameters jobParameters;
    @Getter
    @Setter
    public ExecutorService executorService;
    @Setter
    public Config syncedSettingsConfig;

    @Override
    public void onAllConfigsSynced(HashMap<String, Object> fetchedConfigs) {
        // This method will be called when all syncs are done
        Log.i(TAG, "All config syncs completed.");
        
        // Calculate and record the total job runtime as a timer metric
        long jobRunTime = System.currentTimeMillis() - mStartTimeMillis;
        MinervaMetricHelper.recordTimerMetrics(
                this,
                "wu7pnosr",
                "z7q6/2/02330400",
                "remoteConfigTimer",
                jobRunTime,
                Collections.singletonList(Pair.create("remoteConfigKey", "jobRunTime"))
        );

        SettingsConfigProvider settingsConfigProvider = new SettingsConfigProvider(getApplicationContext());
        // Stays null if the settings provider produced no entry, and
        // setupRescheduleAndFinishTheJob then falls back to a built default Config.
        syncedSettingsConfig = (Config) fetchedConfigs.get(settingsConfigProvider.getConfigName());

        // Reschedule and finish the job
        setupRescheduleAndFinishTheJob();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            Log.i(TAG, "Get config job started, jobId = " + params.getJobId());

            mStartTimeMillis = System.currentTimeMillis();
            jobParameters = params;
            
            // Record job started counter
            MinervaMetricHelper.recordCounterMetrics(
                    this,
                    "wu7pnosr",
                    "m1wa/2/02330400",
                    "configServiceCounter",
                    Collections.singletonList(Pair.create("configServiceKey", "jobStarted"))
            );

            // Check device registration status
            Application mApplication = getApplication();
            // Returning false means the job is finished without being rescheduled here.
            if (!Utils.isDeviceRegistered(mApplication)) {
                Log.i(TAG, "Device not registered, skipping configuration fetch");
                return false; // Job completes when device not registered
            }

            // Create a single-threaded executor for this service instance
            executorService = Executors.newSingleThreadExecutor();

            // Create config registry and orchestrator with the single executor
            ConfigRegistry configRegistry = new ConfigRegistry(getApplicationContext());
            ConfigSyncOrchestrator orchestrator = new ConfigSyncOrchestrator(
                    getApplicationContext(),
                    executorService,
                    this,
                    configRegistry
            );

            // Start the sync process
            orchestrator.startSync();

        } catch (Exception e) {
            Log.e(TAG, "Error occurred when syncing arcus", e);
            // Still need to finish the job in case of an error
            setupRescheduleAndFinishTheJob();
        }

        // Returning true tells the system the work continues asynchronously. jobFinished is called
        // later from onAllConfigsSynced or from the catch block.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.e(TAG, "onStop called");
        
        // Record job stopped counter
        MinervaMetricHelper.recordCounterMetrics(
                this,
                "wu7pnosr",
                "m1wa/2/02330400",
                "configServiceCounter",
                Collections.singletonList(Pair.create("configServiceKey", "jobStoppedBySystem"))
        );
        
        // This reschedules the job itself, which is why false is returned, so the system does not
        // also retry it.
        setupRescheduleAndFinishTheJob();
        return false;
    }

    public void setupRescheduleAndFinishTheJob() {
        Log.i(TAG, "All sync tasks completed, setting up reschedule and finalizing the job");

        if (null == this.syncedSettingsConfig) {
            this.syncedSettingsConfig = Config.builder().build();
        }

        // Retrieve settings for the next job run
        long retryWaitInSeconds = syncedSettingsConfig.getCommon().getSyncIntervalInSeconds();
        long randomIntervalInSeconds = syncedSettingsConfig.getCommon().getSyncJitterIntervalInSeconds();
        // Adds a random delay between 0 and the jitter interval, truncated to whole seconds before
        // conversion. For example, a jitter of 600 with a random value of 0.5 gives 300 s, or
        // 300000 ms.
        long randomIntervalInMillis = TimeUnit.SECONDS.toMillis((long) (Math.random() * randomIntervalInSeconds));
        long configFetchIntervalInMillis = TimeUnit.SECONDS.toMillis(retryWaitInSeconds) + randomIntervalInMillis;
        JobParams configFetchJobParams = JobParams.builder()
                .networkType(JobInfo.NETWORK_TYPE_ANY)
                .minLatencyInMillis(configFetchIntervalInMillis)
                .isPersisted(true)
                .build();

        // Shutdown executor if it exists
        if (executorService != null) {
            // shutdown lets tasks that are already queued finish, but no new ones can be
            // submitted.
            executorService.shutdown();
        }

        // Tell the system the job has finished
        jobFinished(jobParameters, false);

        // Schedule the next run of the job on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // This runs on the main looper after jobFinished, so the next job is scheduled
                // only once the current one has been released.
                Utils.scheduleRemoteConfigFetchJob(getApplicationContext(), configFetchJobParams, true);
            }
        });
    }


}
