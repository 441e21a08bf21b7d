/*
 * Reboots the device to finish a silent A/B OTA update from a JobScheduler job, but only when that
 * is judged safe. In onCreate the service reads mIsFtveSdkApiEnabled and, when it is set, binds to
 * a USB registration service found through package metadata so it can ask whether a recording is
 * in progress. The connection callbacks store the binder in mService and track it in mIsBound.
 * Each onStartJob hands the work to the shared executor, which reboots through RebootHelper or,
 * when the checks fail, queues a fresh delayed job through RebootJobScheduler. jobFinished is
 * always called with no retry request, so later attempts come only from RebootJobScheduler and not
 * from JobScheduler's own backoff.
 */
package com.amazon.tv.settings.v2;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.amazon.dcp.ota.OTAController;
import com.amazon.sdk.settings.usb.IUSBDeviceRegistrationService;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

public class ABSilentOTARebootJob extends JobService {
    public static final String TAG = Utils.getSafeTag("ABSilentOTARebootJob");

    /**
     * Application context set in onCreate; the binding, the OTAController check and both helper
     * classes all use it, so it is null until onCreate has run.
     */
    public Context mContext;
    /**
     * Remote interface written by the connection callbacks on the main thread and read by
     * isDeviceReadyForReboot on the executor thread; it is non-null only between a connect and the
     * next disconnect or binding death.
     */
    public IUSBDeviceRegistrationService mService;
    public boolean mIsFtveSdkApiEnabled;
    /**
     * Mirrors whether mService currently holds a live connection; isDeviceReadyForReboot consults
     * the service only when both this flag is true and mService is non-null.
     */
    public final AtomicBoolean mIsBound = new AtomicBoolean(false);
    /**
     * Records that a bind call was issued, so onDestroy unbinds only a connection that was
     * actually requested.
     */
    private final AtomicBoolean mBindRequested = new AtomicBoolean(false);

    /**
     * The no-argument overload; it resolves the target through the metadata key and passes it to
     * Context.bindService. When no intent is found nothing is bound, and isDeviceReadyForReboot
     * then treats the service as unavailable and allows the reboot.
     */
    public void bindService() {
        if (!mIsFtveSdkApiEnabled) {
            Log.i(TAG, "FTVE_SDK_API is disabled. Skipping binding to IUSBDeviceRegistrationService.");
            return;
        }
        Optional<Intent> serviceIntent = Utils.getServiceIntentByMetadataKey(mContext, "com.amazon.tv.settings.usb");
        if (serviceIntent.isPresent()) {
            bindService(serviceIntent.get(), mServiceConnection, Context.BIND_AUTO_CREATE);
            // Set after the bind call, so a bind that was never attempted is never unbound.
            mBindRequested.set(true);
        }
    }

    /**
     * Returns false in only one case: the bound service answers that a recording is in progress. A
     * disabled flag, a missing or unbound service, or a RemoteException each return true, so the
     * service can delay a reboot but never block it on its own failure.
     */
    public boolean isDeviceReadyForReboot() {
        if (!mIsFtveSdkApiEnabled) {
            Log.i(TAG, "FTVE_SDK_API is disabled. Nothing to check Device is ready for reboot.");
            return true;
        }

        boolean isRebootAllowed = false;
        boolean serviceAvailable = mService != null;
        boolean isBound = mIsBound.get();

        if (serviceAvailable && isBound) {
            try {
                Log.i(TAG, "Checking recording status");
                isRebootAllowed = !mService.isRecordingInProgress();
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException occurred while checking recording status", e);
                isRebootAllowed = true;
            }
        } else {
            Log.i(TAG, "Service for querying DVR status is not available");
            isRebootAllowed = true;
        }

        return isRebootAllowed;
    }

    /**
     * Builds a new OTAController on every call. Any exception counts as being inside the window,
     * so a failed check lets the reboot go ahead rather than rescheduling.
     */
    public boolean isDeviceInMaintenanceWindow() {
        boolean isInMaintenanceWindow = false;

        OTAController otaController = new OTAController(mContext);
        try {
            isInMaintenanceWindow = otaController.isInMaintenanceWindow();
            Log.d(TAG, "OTAController result for Device isInMaintenanceWindow: " + isInMaintenanceWindow);
        } catch (Exception e) {
            isInMaintenanceWindow = true;
            Log.w(TAG, "Unexpected exception during maintenance window check", e);
        }
        return isInMaintenanceWindow;
    }

    /**
     * Shared by bindService, onBindingDied and onDestroy; unbindService must receive this same
     * instance.
     */
    public final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            mService = IUSBDeviceRegistrationService.Stub.asInterface(iBinder);
            mIsBound.set(true);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
            mIsBound.set(false);
        }

        @Override
        public void onBindingDied(ComponentName name) {
            // Clears the state before rebinding, so a readiness check made in the meantime sees
            // the service as unavailable and allows the reboot.
            mService = null;
            mIsBound.set(false);
            // Issues a new bind through the same metadata lookup, which sets mBindRequested again;
            // the flag check inside means nothing is rebound when the feature is off.
            bindService();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = getApplicationContext();
        mIsFtveSdkApiEnabled = Utils.isFtveSdkApiEnabled(mContext);
        bindService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // getAndSet makes sure unbindService runs at most once, and only while a bind request is
        // registered.
        mIsBound.set(false);
        if (mBindRequested.getAndSet(false)) {
            unbindService(mServiceConnection);
        }
    }

    /**
     * Returning true tells JobScheduler the job is still running after this method returns; the
     * executor task ends it by calling jobFinished.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "Starting execution of a/b OTA silent reboot job");

        // Run the job on background thread to avoid blocking the main thread
        // This ensures that JobService returns control to JobScheduler quickly

        SettingsApplication.getExecutor().execute(() -> {
            // Main job logic wrapped in try-finally to ensure cleanup always happens
            try {
                // Only proceed with reboot if device is ready and in maintenance window
                if (isDeviceReadyForReboot() && isDeviceInMaintenanceWindow()) {
                    Log.i(TAG, "Triggering reboot");
                    new RebootHelper(mContext).reboot(mContext);
                } else {
                    // If Device isn't ready for reboot
                    // Re-schedule the job to try again later
                    Log.i(TAG, "Device not ready for reboot. Rescheduling job.");
                    // Reached when a recording is in progress or OTAController reports the device
                    // outside the window. The && short-circuits, so the window check runs only
                    // when the device is ready.
                    new RebootJobScheduler(mContext).scheduleJob();
                }
            } catch (Exception e) {
                // Handle any unexpected exceptions during job execution
                Log.e(TAG, "Exception during job execution", e);

                // Re-schedule the job after an unexpected failure
                new RebootJobScheduler(mContext).scheduleJob();
            } finally {
                // ALWAYS call jobFinished, even if exceptions occur
                jobFinished(params, false);
            }
        });
        // The job stays open until the finally block on the executor thread calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Called by JobScheduler when job is being stopped before completion
        // Returning false means the job is not rescheduled
        Log.i(TAG, "stopping a/b silent OTA reboot job");
        // Returning false asks for no retry after an early stop; the executor task already
        // submitted still runs its own rescheduling logic.
        return false;
    }

    /**
     * Wraps PowerManager.reboot and chooses the reboot reason string.
     */
    public static final class RebootHelper {
        public final PowerManager mPowerManager;

        public RebootHelper(Context context) {
            mPowerManager = (PowerManager) context.getSystemService(POWER_SERVICE);
        }

        public void reboot(final Context context) {
            // Quiescent mode needs both the leanback feature and a non-ON display. For example, a
            // leanback device with its screen off reboots with reason "Silent A/B OTA Idle
            // reboot,quiescent", while a screen that is on leaves the plain reason.
            boolean supportsQuiescentReboot = context.getPackageManager()
                    .hasSystemFeature(PackageManager.FEATURE_LEANBACK)
                    && isIdleScreenDisplayed(context);
            String reason = "Silent A/B OTA Idle reboot";
            if (supportsQuiescentReboot) {
                reason += ",quiescent";
            }
            Log.i(TAG, "Rebooting device due to " + reason);
            mPowerManager.reboot(reason);
        }

        private static boolean isIdleScreenDisplayed(Context context) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int screenState = windowManager.getDefaultDisplay().getState();
            // Any state other than Display.STATE_ON, such as STATE_OFF or STATE_DOZE, counts as
            // idle.
            return screenState != Display.STATE_ON;
        }
    }

    /**
     * Builds the retry job once per instance; the onStartJob task creates a new instance each time
     * it reschedules.
     */
    public static final class RebootJobScheduler {
        public final JobScheduler mJobScheduler;
        public final JobInfo mJobInfo;

        public RebootJobScheduler(Context context) {
            mJobScheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
            ComponentName componentName = new ComponentName(context, ABSilentOTARebootJob.class);
            // Uses the fixed job id 1020. The job is not persisted across reboots, runs only while
            // the device is idle, and waits at least 3600 * 1000 = 3,600,000 ms, which is one
            // hour, before running.
            mJobInfo = new JobInfo.Builder(1020, componentName)
                    .setPersisted(false)
                    .setRequiresDeviceIdle(true)
                    .setMinimumLatency(3600 * 1000)
                    .build();
        }

        void scheduleJob() {
            Log.i(TAG, "scheduling a/b silent ota reboot job");
            // Scheduling with an id that is already pending replaces that job, so repeated
            // reschedules keep at most one pending reboot job.
            mJobScheduler.schedule(mJobInfo);
        }
    }
}
