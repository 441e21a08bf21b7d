/*
 * Runs RRO install requests as a foreground service, one request per start intent. onCreate builds
 * the RROInstaller, which records its progress through an InstallationStatusTracker backed by
 * secure settings, and shows an ongoing notification. onStartCommand reads the action, the
 * language tag, the install reason and an optional package list from the intent, and rejects
 * incomplete ones. It then queues a job on a single-thread executor that calls the installer's
 * install or fix method. mPendingJobs and mLastStartId are shared by the main thread and the
 * worker, and together they decide when the last job may stop the service. onDestroy shuts down
 * the executor, cleans up the installer and swaps in a fresh shared metrics emitter.
 */
package com.amazon.storage.rro.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.media3.ui.SharedInstances;

import com.amazon.storage.rro.AndroidPackageActionHandler;
import com.amazon.storage.rro.RROInstaller;
import com.amazon.storage.rro.Utils;
import com.amazon.storage.rro.client.models.InstallReason;
import com.amazon.storage.rro.commons.utils.SecureSettingsHelper;
import com.amazon.storage.rro.metrics.IMetrics;
import com.amazon.storage.rro.models.RROInstallRequest;
import com.amazon.storage.rro.status.InstallationStatusTracker;
import com.amazon.storage.rro.status.SecureSettingsPersistentStatusWriter;
import com.amazon.tv.settings.v2.storage.RROMetricsEmitter;
import com.amazon.tv.settingslib.RROMetricsRecorder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Foreground service for installing RROs in the background
 */
@NoArgsConstructor
public class RROService extends Service {
    public static final String TAG = Utils.getSafeTag("RROService");

    /**
     * Extras the sender must supply: the language is parsed with Locale.forLanguageTag, and the
     * reason must match an InstallReason constant name exactly, or the job fails when it runs.
     */
    private static final String EXTRA_LOCALE_LANGUAGE = "locale_language";
    private static final String EXTRA_INSTALL_REASON = "install_reason";
    private static final String EXTRA_PRIORITY_PACKAGE_NAMES = "priority_package_names";
    /**
     * The two accepted actions, matched in the worker's switch; any other action is queued and
     * then only logged.
     */
    private static final String ACTION_INSTALL_RROS = "com.amazon.storage.rro.action.INSTALL_RROS";
    private static final String ACTION_FIX_INCONSISTENT_RROS =
            "com.amazon.storage.rro.action.FIX_INCONSISTENT_RROS";

    /**
     * Assigned in onCreate; the setter lets a different installer be injected.
     */
    public @Setter RROInstaller mRROInstaller;
    /**
     * Initialised at construction, before onCreate runs; it is replaced only through the setter.
     */
    public @Setter ExecutorService mExecutor = getDefaultExecutorService();
    /**
     * Jobs accepted but not yet finished. It goes up on the main thread and down on the worker, or
     * on the main thread when a submission is rejected.
     */
    public final AtomicInteger mPendingJobs = new AtomicInteger(0);
    /** The latest counted start; the last job stops the service only if no start came after it. */
    private volatile int mLastStartId;


    /**
     * One worker thread, so requests run one at a time in submission order. With one job running
     * and 20 waiting, a 22nd request is rejected and reaches the RejectedExecutionException
     * handler in onStartCommand.
     */
    private ExecutorService getDefaultExecutorService() {
        return new ThreadPoolExecutor(
                1,  // Core pool size
                1,  // Max pool size
                60L, TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(20) // Bounded queue
        );
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context context = getApplicationContext();
        final AndroidPackageActionHandler packageManagerHandler =
                new AndroidPackageActionHandler(context, context.getPackageManager());
        final SecureSettingsPersistentStatusWriter statusWriter =
                new SecureSettingsPersistentStatusWriter(context,
                        new SecureSettingsHelper(context));
        final InstallationStatusTracker statusTracker =
                new InstallationStatusTracker(statusWriter);
        // The installer and the tracker share the secure-settings writer, so every state change
        // the installer reports is persisted.
        mRROInstaller = new RROInstaller(context, new Utils(), statusTracker, packageManagerHandler);

        // The same channel id is passed to the builder below. On releases before O no channel is
        // created.
        String channelId = "rro_service_channel";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "RROInstallerService",
                    NotificationManager.IMPORTANCE_LOW
            );
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) manager.createNotificationChannel(channel);
        }

        final String notificationTitle = "Applying Language Settings";
        final String notificationText = "RRO installation in progress";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(notificationTitle)
                .setContentText(notificationText)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setOngoing(true);

        // Notification id 1001 is removed again by stopForeground in the worker once the last job
        // finishes.
        startForeground(1001, builder.build());
        Log.i(TAG, "RROService created and running on foreground.");
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "RROService onDestroy");

        // Shutdown the executor
        mExecutor.shutdown();

        // The metrics shutdown is nested here, so it happens only when an installer was created.
        if (mRROInstaller != null) {
            mRROInstaller.cleanup();
            IMetrics metrics = RROMetricsRecorder.getMetrics();
            if (metrics != null) {
                Log.i(RROMetricsEmitter.TAG, "Shutting down RRO metrics");
                ((RROMetricsEmitter) metrics).mMinervaClient.shutdown();
                // The emitter is shared by the app, so a new one takes the metrics that come later.
                SharedInstances.metricsInstance = new RROMetricsEmitter(getApplicationContext());
            }
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // stopSelf(startId) ends the service only if this is the latest start, so earlier queued
        // jobs keep running.
        if (intent == null || intent.getAction() == null) {
            Log.w(TAG, "Null intent or action. Stopping service.");
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        final String action = intent.getAction();
        final String localeLanguage = intent.getStringExtra(EXTRA_LOCALE_LANGUAGE);
        final String installReason = intent.getStringExtra(EXTRA_INSTALL_REASON);
        // A missing list becomes an empty one, so the fix path never receives null.
        final List<String> priorityPackages = intent.getStringArrayListExtra(
                        EXTRA_PRIORITY_PACKAGE_NAMES) != null
                ? intent.getStringArrayListExtra(EXTRA_PRIORITY_PACKAGE_NAMES)
                : new ArrayList<>();

        // Validation comes before the counter update, so a rejected start never changes
        // mPendingJobs.
        if (localeLanguage == null || installReason == null) {
            Log.e(TAG,
                    "Missing extras: localeLanguage=" + localeLanguage +
                            ", installReason=" + installReason);
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        // Check if the executor service has already been stopped.
        if (mExecutor.isShutdown()) {
            Log.w(TAG, "Executor service is shutdown. Cannot process new RROs requests.");
            // Stop this service
            stopSelf(startId);
            return START_NOT_STICKY;
        }

        // Counting and recording the start id before submitting means a job that finishes in the
        // meantime sees a count above zero and a newer id, and cannot stop the service while this
        // job is still queued.
        mPendingJobs.incrementAndGet();
        mLastStartId = startId;
        try {
            mExecutor.submit(() -> {
                try {
                    // Parsing happens inside the job, so a bad reason string throws, is caught and
                    // logged below, and the finally block still counts the job down.
                    final Locale targetLocale = Locale.forLanguageTag(localeLanguage);
                    final InstallReason reason = InstallReason.valueOf(installReason);
                    final RROInstallRequest req =
                            RROInstallRequest.create(
                                    targetLocale,
                                    reason,
                                    Utils.DEFAULT_RETRY_CONFIG
                            );
                    switch (action) {
                        case ACTION_INSTALL_RROS:
                            Log.i(TAG, "Installing RROs...");
                            mRROInstaller.installRROsForLanguage(req);
                            break;
                        case ACTION_FIX_INCONSISTENT_RROS:
                            Log.i(TAG, "Fixing inconsistent RROs...");
                            mRROInstaller.fixInconsistentRROsForLanguage(
                                    req,
                                    priorityPackages
                            );
                            break;
                        default:
                            Log.w(TAG, "Unknown action: " + action);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error handling RRO request", e);
                } finally {
                    // Only the last job to finish stops the service, e.g. with 3 submitted the
                    // third decrement hits 0 and calls stopSelfResult; a start made since keeps it.
                    final int lastStartId = mLastStartId;
                    if (mPendingJobs.decrementAndGet() == 0 && stopSelfResult(lastStartId)) {
                        Log.i(TAG, "All jobs finished. Stopping service.");
                        // The ongoing notification is removed together with the foreground state.
                        stopForeground(STOP_FOREGROUND_REMOVE);
                    }
                }
            });
            // If the process is killed, the system redelivers this intent and the request is
            // retried.
            return START_REDELIVER_INTENT;
        } catch (RejectedExecutionException e) {
            // Undoes the increment above, because no job will run to count itself down.
            mPendingJobs.decrementAndGet();
            Log.e(TAG, "Failed to submit RRO installation task", e);
            RROMetricsRecorder.recordMetricEvent("rroServiceTaskSubmissionFailed");
            return START_REDELIVER_INTENT;
        }
    }
}
