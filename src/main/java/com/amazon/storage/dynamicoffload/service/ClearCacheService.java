/*
 * Runs the daily cache-clearing job: onStartJob keeps the job parameters, checks that the
 * Application can clear caches and starts an asynchronous configuration sync whose callbacks carry
 * on the work; finishAndScheduleNext closes the run and books the next. Because the job stays open
 * after onStartJob returns, finishAndScheduleNext must be called once the work ends, and
 * mJobParameters is the state shared between the start and that call.
 */
package com.amazon.storage.dynamicoffload.service;

import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.provider.Settings;
import android.util.Log;

import com.amazon.storage.dynamicoffload.ClearCacheJobScheduler;
import com.amazon.storage.dynamicoffload.ClearCacheRemoteConfig;
import com.amazon.storage.dynamicoffload.ClearCacheConfigSyncCallback;
import com.amazon.storage.dynamicoffload.Utils;
import com.amazon.storage.dynamicoffload.metrics.MetricsReporterClearCache;
import com.amazon.tv.arcusconfig.ArcusConfigManagerSyncTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

/**
 * Job 4001: syncs the cache-clearing configuration, then asks the Application (a ClearCacheHelper) to clear the
 * caches of the packages the configuration selects. Each run schedules the next one a day later (plus up to an
 * hour of jitter).
 */
public class ClearCacheService extends JobService {
    public static final String TAG = Utils.getSafeTag("ClearCacheService");
    public static final long NEXT_RUN_DELAY_MS = TimeUnit.DAYS.toMillis(1);
    public static final long MAX_JITTER_MS = TimeUnit.HOURS.toMillis(1);
    /** Used when the remote configuration can't be synced and nothing is cached yet. */
    public static final String DEFAULT_CONFIGURATION = "{\"ClearCacheConfiguration\":{\"unusedDaysBaseline\":30,"
            + "\"denyList\":[],\"isFeatureSupported\":true,\"freeSpaceThresholdInMB\":500}}";

    /**
     * Set on start and cleared once jobFinished is called, so a second finishAndScheduleNext only
     * schedules again.
     */
    public JobParameters mJobParameters;

    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.i(TAG, "Clear cache job started");
        mJobParameters = params;
        final Application application = getApplication();
        // Without a ClearCacheHelper nothing can clear caches, so the run ends at once but the
        // daily cycle continues.
        if (!(application instanceof com.amazon.storage.dynamicoffload.ClearCacheHelper)) {
            Log.e(TAG, "Application does not implement ClearCacheHelper");
            finishAndScheduleNext();
            return false;
        }
        JSONObject defaultConfig;
        try {
            // Should the constant fail to parse, an empty object is used so the sync callback
            // never gets null.
            defaultConfig = new JSONObject(DEFAULT_CONFIGURATION);
        } catch (JSONException e) {
            defaultConfig = new JSONObject();
        }
        final ClearCacheConfigSyncCallback syncCallback = new ClearCacheConfigSyncCallback(new ClearCacheRemoteConfig(),
                new MetricsReporterClearCache(), this, defaultConfig, new ClearCacheSyncFinishCallback(this));
        new ArcusConfigManagerSyncTask(this, DEFAULT_CONFIGURATION, ClearCacheRemoteConfig.getArcusConfigID(),
                syncCallback, Settings.Secure.getString(getContentResolver(), "CountryOfPurchase"), false).execute();
        // True tells JobScheduler the work continues asynchronously, holding the job open until
        // jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters params) {
        Log.i(TAG, "Clear cache job stopped");
        // True asks JobScheduler to reschedule the stopped job under its retry policy.
        return true;
    }

    /**
     * Ends this run and schedules the next one.
     */
    public void finishAndScheduleNext() {
        if (mJobParameters != null) {
            jobFinished(mJobParameters, false);
            mJobParameters = null;
        }
        // The jitter is uniform in [0, 1 hour); e.g. nextDouble() of 0.5 gives 86,400,000 +
        // 1,800,000 = 88,200,000 ms.
        final long delay = NEXT_RUN_DELAY_MS + (long) (Utils.RANDOM.nextDouble() * MAX_JITTER_MS);
        ClearCacheJobScheduler.scheduleJob(this, true, delay);
    }
}
