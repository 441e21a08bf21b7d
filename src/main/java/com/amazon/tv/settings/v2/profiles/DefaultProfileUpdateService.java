/*
 * Runs as a scheduled job that reloads the default profile id. onStartJob first reschedules itself
 * 15 minutes out when the application is not initialized, and skips entirely when the profiles
 * feature is off. Otherwise it does the work on a single-thread executor: on third-party smart TVs
 * it first queries non-member mode, then loads the id on a second executor. The outcome decides
 * whether jobFinished asks for a retry, and success, failure and system stops each record a
 * counter metric.
 */
package com.amazon.tv.settings.v2.profiles;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.util.Log;

import com.amazon.tv.settings.v2.tv.device.DeviceCapability;

import com.amazon.tv.settings.v2.NonMemberModeQueryCallback;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.util.Callback;
import com.amazon.tv.settings.v2.util.UtilsCallbacks;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DefaultProfileUpdateService extends JobService {
    public static final String TAG = Utils.getSafeTag(DefaultProfileUpdateService.class.getSimpleName());

    /**
     * Saved so callbacks on other threads can finish the job that started them.
     */
    public JobParameters mJobParameters;
    public Context mAppContext;
    public ExecutorService mExecutorService;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        mAppContext = getApplicationContext();
        /* no request while device is locked */
        if (!SettingsApplication.sInstance.isInitialized()) {
            Log.i(TAG, "Device is in locked state, rescheduling");
            long checkDelay = TimeUnit.MINUTES.toMillis(15);
            Utils.scheduleDefaultProfileUpdateJob(mAppContext, checkDelay);
            // False tells the scheduler no work is pending; the retry comes from the new job
            // scheduled just above, not from this one.
            return false;
        }
        if (!DeviceCapability.isProfilesFeatureSupported()) {
            Log.i(TAG, "profiles feature not supported; skipping default profile update");
            // Nothing is rescheduled here, so the update does not run again until something else
            // schedules it.
            return false;
        }

        Log.i(TAG, "starting default profile update job");
        mJobParameters = jobParameters;
        mExecutorService = Executors.newSingleThreadExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                final Callback callback = new Callback() {
                    @Override
                    public void onSuccess(Object obj) {
                        Log.i(TAG, "loading default profile id successful; finishing");
                        UtilsCallbacks.recordCounterMetric("profileOpKey",
                                "DEFAULT_PROFILE_UPDATE_SUCCESS",
                                mAppContext, "e363k8q3", "paff/2/03330400", "profileOpCounter");
                        // False because a successful load needs no retry.
                        jobFinished(mJobParameters, false);
                    }

                    @Override
                    public void onFailure() {
                        Log.e(TAG, "loading default profile id failed; rescheduling");
                        UtilsCallbacks.recordCounterMetric("profileOpKey",
                                "DEFAULT_PROFILE_UPDATE_FAILED",
                                mAppContext, "e363k8q3", "paff/2/03330400", "profileOpCounter");
                        // True asks the scheduler to run the job again under its backoff policy.
                        jobFinished(mJobParameters, true);
                    }
                };
                NonMemberModeQueryCallback nonMemberModeQueryCb
                        = new NonMemberModeQueryCallback() {
                    @Override
                    public void onNonMemberStatusAvailable(boolean isNonMemberMode) {
                        if (isNonMemberMode) {
                            Log.i(TAG, "user in non-member mode; ignoring default profile id load");
                            // Non-member mode counts as completed work, so there is no retry and
                            // no metric.
                            jobFinished(mJobParameters, false);
                        } else {
                            final ExecutorService defaultProfileLoaderExecutorService =
                                    Executors.newSingleThreadExecutor();
                            defaultProfileLoaderExecutorService.execute(new Runnable() {
                                @Override
                                public void run() {
                                    ((ProfileManager) ProfileManagerFactory.getInstance().getProfileManager())
                                            .loadDefaultProfileId(callback);
                                }
                            });
                            // Shutdown only refuses new tasks; the queued load still runs and the
                            // thread ends after it.
                            defaultProfileLoaderExecutorService.shutdown();
                        }
                    }
                };

                // Only third-party smart TVs query non-member mode; every other device goes
                // straight to the load as a member.
                if (Utils.is3PSmartTV()) {
                    Utils.checkNonMemberMode(mAppContext, nonMemberModeQueryCb);
                } else {
                    nonMemberModeQueryCb.onNonMemberStatusAvailable(false);
                }
            }
        });
        mExecutorService.shutdown();
        // True keeps the job active until one of the callbacks calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        /* reschedule */
        Log.e(TAG, "default profile update job stopped; rescheduling");
        UtilsCallbacks.recordCounterMetric("profileOpKey",
                    "DEFAULT_PROFILE_UPDATE_STOPPED_BY_SYSTEM",
                    mAppContext, "e363k8q3", "paff/2/03330400", "profileOpCounter");
        mExecutorService.shutdown();
        // True requests a reschedule; shutdown does not interrupt a task already running.
        return true;
    }
}
