/*
 * Checks each newly seen Wi-Fi network against a remote challenge service and forgets networks
 * that the challenge denies, running as a foreground service. startWifiValidationService checks
 * the feature flag and device registration, then starts the service. onStartCommand turns connect,
 * forget and inconsistency actions into a validation run on a single-thread executor.
 * startValidatingWifi drains mTaskQueue, waiting 30 seconds after each task, and calls
 * enqueueNextNetworkRequestForWifiValidation to add at most one Begin or Get challenge request per
 * pass. Each network's status, transaction id and last used time live in the shared preferences
 * manager, and the request callbacks read and rewrite them under that manager's lock.
 */
package com.amazon.tv.settings.v2.security;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.network.NetworkManager;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.constants.MinervaConstants;
import com.amazon.tv.settings.v2.remoteconfig.SecurityNotificationsWeblabConfigProvider;
import com.amazon.tv.settings.v2.remoteconfig.SettingsConfigProvider;
import com.amazon.tv.settings.v2.security.WifiValidatorConstants.TransactionStatus;
import com.amazon.tv.settings.v2.security.models.BaseNetworkRequest;
import com.amazon.tv.settings.v2.security.models.BeginTIVChallengeNetworkRequest;
import com.amazon.tv.settings.v2.security.models.BeginTIVChallengeResponse;
import com.amazon.tv.settings.v2.security.models.GetTIVChallengeStatusNetworkRequest;
import com.amazon.tv.settings.v2.security.models.GetTIVChallengeStatusResponse;
import com.amazon.tv.settings.v2.security.models.WifiData;
import com.amazon.tv.settings.v2.tv.preferences.SecureSettingsHelper;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.NetworkUtils;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settings.v2.util.WifiUtils;
import com.amazon.tv.util.UserLocationManager;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Service responsible for orchestrating the workflows to validate and forget wifi connections
 * via Wifi security with Minerva.
 */
public class WifiSecurityValidatorService extends Service {
    public static final String TAG = Utils.getSafeTag("WifiSecurityValidatorService");
    public final WifiUtils mWifiUtils;
    public final SettingsConfigProvider mConfigProvider;
    public final UserLocationManager mLocationManager;
    public final NetworkUtils mNetworkUtils;
    public final NetworkManager mNetworkManager;
    public final WifiValidatorSharedPrefsManager mSharedPrefsManager;
    /**
     * startValidatingWifi sets this flag on the executor thread and onStartCommand reads it on the
     * main thread, so it is atomic; onStartCommand uses it to decide whether a command should
     * submit a new run.
     */
    public final AtomicBoolean mIsAlreadyValidating = new AtomicBoolean(false);
    /**
     * Holds Runnable items of two kinds: forget tasks added by onStartCommand and network requests
     * added by enqueueNextNetworkRequestForWifiValidation. Only startValidatingWifi removes items
     * from it.
     */
    public final ConcurrentLinkedQueue mTaskQueue;
    public final Context mContext;
    /**
     * Uses a single thread, so validation runs submitted by onStartCommand execute one after
     * another and never in parallel.
     */
    public final ExecutorService mExecutor;
    public final SecurityNotificationsWeblabConfigProvider mWeblabProvider;
    public final SecureSettingsHelper mSecureSettingsHelper;

    /**
     * Try and start the validation service for maintenance or handling the wifi
     * forget/connect events.
     *
     * @param context Application context
     * @param action Action to start the service (e.g. wifi connect, wifi forget)
     * @param weblabConfigProvider Weblab config provider, indicates if the feature is enabled.
     * @param extraDataKey Extra data to be sent to the service, if any, can be null or empty.
     * @param extraData Value of the extra data, if any.
     */
    public static void startWifiValidationService(Context context, String action,
                                          SecurityNotificationsWeblabConfigProvider weblabConfigProvider,
                                          String extraDataKey,
                                          String extraData) {
        // This check comes before any other work, so a disabled feature records no metric and
        // starts nothing.
        if (!weblabConfigProvider.isFeatureEnabled()) {
            Log.i(TAG, "Security notifications feature disabled dynamically, hence not starting the validator.");
            return;
        }

        if (!Utils.isDeviceRegistered(context)) {
            Log.i(TAG, "No customer account registered for this device, skipping wifi validation.");
            // The metric is recorded directly rather than through emitMetric, because this static
            // method has no service instance. The arguments match emitMetric with isApiMetric set
            // to false.
            MinervaMetricHelper.recordDataMetrics(
                    context,
                    "agsek1mx",
                    "0hq9/2/03330460",
                    "metricValue",
                    MinervaConstants.Common.DEFAULT_COUNT,
                    ImmutableList.of(
                            Pair.create("metricKey", "UnregisteredDeviceSkipValidation")
                    )
            );
            return;
        }

        Intent intent = new Intent(context, WifiSecurityValidatorService.class);
        intent.setAction(action);

        // The extra is attached only when the key is non-empty. The value itself may still be null
        // and is passed through unchanged.
        if (extraDataKey != null && !extraDataKey.isEmpty()) {
            intent.putExtra(extraDataKey, extraData);
        }

        // From Android O on, this call obliges the service to call startForeground within a short
        // time. onCreate does that for every new instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
            return;
        }

        context.startService(intent);
    }

    /**
     * The constructor runs before the service is attached to a Context, so every dependency is
     * built from the application singleton's context instead of from this.
     */
    public WifiSecurityValidatorService() {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final SettingsConfigProvider configProvider = new SettingsConfigProvider(SettingsApplication.sInstance.getApplicationContext());
        final UserLocationManager locationManager = UserLocationManager.sInstance;
        final WifiUtils wifiUtils =
                new WifiUtils((WifiManager) SettingsApplication.sInstance.getApplicationContext().getSystemService(Context.WIFI_SERVICE));
        final SecureSettingsHelper secureSettingsHelper = new SecureSettingsHelper(SettingsApplication.sInstance.getApplicationContext());

        // The application context is used for metrics, for the Wi-Fi lookups and for starting the
        // dialog activity from request callbacks.
        mContext = SettingsApplication.sInstance.getApplicationContext();
        mExecutor = executor;
        mWeblabProvider = new SecurityNotificationsWeblabConfigProvider(SettingsApplication.sInstance.getApplicationContext());
        mConfigProvider = configProvider;
        mLocationManager = locationManager;
        mNetworkManager = SettingsApplication.sInstance.mNetworkManager;
        mNetworkUtils = new NetworkUtils();
        mWifiUtils = wifiUtils;
        mSecureSettingsHelper = secureSettingsHelper;
        mSharedPrefsManager = WifiValidatorSharedPrefsManager.getInstance(
                SettingsApplication.sInstance.getApplicationContext()
        );
        mTaskQueue = new ConcurrentLinkedQueue();
    }

    /**
     * Returning null makes this a started-only service that clients cannot bind to.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        Log.i(TAG, "Creating new service instance");
        // Notification channels exist only from Android O. The builder below names this channel
        // id, so the channel has to exist before startForeground posts the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager == null) {
                // If the manager is missing, the channel is not created, but the foreground
                // notification is still built and posted below.
                Log.wtf(TAG, "Notification manager is null");
            } else {
                notificationManager.createNotificationChannel(
                        new NotificationChannel(
                                "com.amazon.tv.settings.notifications.wifi_validator",
                                getString(com.amazon.tv.settings.v2.R.string.wifi_security_notification_content),
                                NotificationManager.IMPORTANCE_DEFAULT)
                );
            }
        }

        // Tapping the notification opens the device settings action. FLAG_IMMUTABLE stops other
        // apps from changing the intent, and FLAG_UPDATE_CURRENT reuses any existing PendingIntent
        // for request code 0.
        final Intent notificationIntent = new Intent("com.amazon.device.settings.action.DEVICE");
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.amazon.tv.settings.notifications.wifi_validator")
                .setContentTitle(getString(com.amazon.tv.settings.v2.R.string.wifi_security_notification_content))
                .setContentText(getString(com.amazon.tv.settings.v2.R.string.wifi_security_notification_description))
                .setSmallIcon(com.amazon.tv.settings.v2.R.drawable.icon_notifications)
                .setContentIntent(pendingIntent);

        final Notification notification = builder.build();
        Log.i(TAG, "starting service in foreground");
        // This must happen soon after startForegroundService, or Android stops the app. 200 is the
        // id of the notification that stopForeground(true) later removes.
        startForeground(200, notification);
    }

    @Override
    public final int onStartCommand(final Intent intent, int flags, int startId) {
        Log.i(TAG, "Received start command");

        // A null intent skips every branch and goes straight to the return, so nothing is started
        // or stopped.
        if (intent != null) {
            final String action = intent.getAction();
            boolean shouldStartValidation = false;
            if ("com.security.wifi_connected".equals(action)) {
                Log.i(TAG, "Start validation for wifi connect.");
                shouldStartValidation = true;
                emitMetric("ValidateOnWifiConnect", MinervaConstants.Common.DEFAULT_COUNT, true);
            } else if ("com.security.wifi_forget".equals(action)) {
                Log.i(TAG, "Start validation for wifi forget.");
                shouldStartValidation = true;
                emitMetric("ValidateOnWifiDisconnect", MinervaConstants.Common.DEFAULT_COUNT, true);
                // The SSID comes from the extra that startWifiValidationService attached. The
                // forget task is queued even while a run is underway, so the running loop in
                // startValidatingWifi picks it up on a later poll.
                final String wifiToForget = intent.getStringExtra("wifi_ssid");
                mTaskQueue.add(new Runnable() {
                    @Override
                    public void run() {
                        mSharedPrefsManager.forgetWifiData(WifiData.createWifiDataFromSSID(wifiToForget));
                    }
                });
            } else if ("com.security.validator_inconsistent".equals(action)) {
                Log.i(TAG, "Start validation for possible inconsistency fix.");
                shouldStartValidation = true;
                emitMetric("ValidateOnWifiInconsistency", MinervaConstants.Common.DEFAULT_COUNT, true);
            }

            // The flag is set only once startValidatingWifi runs on the executor. Two commands
            // that arrive close together can therefore both submit a run, and the single-thread
            // executor runs the second after the first has finished.
            if (shouldStartValidation && !mIsAlreadyValidating.get()) {
                final WifiSecurityValidatorService self = this;
                final Runnable validateWifi = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            boolean isFeatureEnabled = mWeblabProvider.isFeatureEnabled();
                            // These two metrics record 1 or 0 as on/off values rather than counts.
                            // The customer setting is recorded only when the feature flag is on.
                            emitMetric("NotificationFeatureDynamicallyEnabled", isFeatureEnabled ? 1L : 0L, true);
                            if (isFeatureEnabled) {
                                emitMetric("CustomerEnabledNotification", Utils.hasCustomerEnabledNotifications(mSecureSettingsHelper) ? 1L : 0L, false);
                            }
                            // This call blocks the executor thread for the whole run, including
                            // every 30 second wait, until the queue is empty.
                            startValidatingWifi();
                        } catch (InterruptedException e) {
                            Log.e(TAG, "Validator interrupted.", e);
                            // When the wait is interrupted, the run ends without recording the
                            // flow time, and the service leaves the foreground and stops.
                            self.stopForeground(true);
                            self.stopSelf();
                        }
                    }
                };

                mExecutor.execute(validateWifi);
            } else if (shouldStartValidation && mIsAlreadyValidating.get()) {
                // No new run is submitted here. The running loop keeps polling, and any forget
                // task was already queued above.
                Log.i(TAG, "Wifi Validation is already in progress");
            } else if (!shouldStartValidation && !mIsAlreadyValidating.get()){
                Log.e(TAG, "Received invalid intent");
                emitMetric("InvalidValidateCommand", MinervaConstants.Common.DEFAULT_COUNT, true);
                stopForeground(true);
                stopSelf();
            }
        }

        // START_REDELIVER_INTENT tells Android to restart the service and hand back the last
        // intent if the process dies before stopSelf. An interrupted connect or forget command is
        // then handled again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "Stopping the service");
        // shutdown accepts no new work and lets the thread finish any task already running. A
        // later start gets a new service instance with its own executor.
        mExecutor.shutdown();
    }

    public final void startValidatingWifi() throws InterruptedException {
        Log.i(TAG, "Starting wifi validation workflow");
        // The start time is taken before the first enqueue, so WifiFlowTimeInMs covers the whole
        // run, including every 30 second wait.
        final long workflowStartTime = System.currentTimeMillis();
        mIsAlreadyValidating.set(true);
        // This first call seeds the queue. If it adds nothing and no forget task is waiting, the
        // loop body never runs and the service stops at once.
        enqueueNextNetworkRequestForWifiValidation();

        // Each pass runs at most one task and then enqueues at most one new request, so the loop
        // ends only when a pass finds no pending work. Example: a Begin request returns PENDING
        // and stores transaction id t1. After 30 seconds the next pass queues a Get request for
        // t1, and passes repeat every 30 seconds until a status clears the pending entries.
        while (!mTaskQueue.isEmpty()) {
            Runnable nextTask = (Runnable) mTaskQueue.poll();

            // Forget tasks and network requests share this queue, so a queued forget runs in turn
            // between challenge requests.
            if (nextTask != null) {
                Log.i(TAG, "Executing next request");
                nextTask.run();
            }

            // Wait 30 seconds before looking for the next request.
            Thread.sleep(TimeUnit.SECONDS.toMillis(30));
            // The 30 second sleep comes after each task, so challenge requests go out at least 30
            // seconds apart, while the first request of a run is sent without delay. Enqueueing
            // after the wait lets the next request see the state the previous callback wrote.
            enqueueNextNetworkRequestForWifiValidation();
        }

        // The flag is cleared before the final check, so a command arriving from now on submits
        // its own run.
        mIsAlreadyValidating.set(false);
        // A task queued while the flag was still set would otherwise never run.
        if (!mTaskQueue.isEmpty()) {
            // The recursive call restarts the workflow with a fresh start time. Only the innermost
            // call records WifiFlowTimeInMs, and it measures only its own run.
            startValidatingWifi();
            return;
        }
        final long timeTakenMs = System.currentTimeMillis() - workflowStartTime;
        emitMetric("WifiFlowTimeInMs", timeTakenMs, true);
        // stopForeground(true) removes the notification posted in onCreate before the service
        // stops itself.
        stopForeground(true);
        stopSelf();
    }

    /**
     * Adds zero or one item to mTaskQueue and never runs a request itself. startValidatingWifi
     * depends on this to know when the work is finished.
     */
    public final void enqueueNextNetworkRequestForWifiValidation() {
        final SecurityNotificationsWeblabConfigProvider weblabConfigProvider = mWeblabProvider;
        final Context context = mContext;

        // With the feature off nothing is queued, which lets the current run drain and end.
        if (!weblabConfigProvider.isFeatureEnabled()) {
            Log.i(TAG, "Not en-queueing for validation, since the feature is disabled dynamically.");
            return;
        }

        // Without internet no request is queued. Instead the periodic consistency worker is
        // scheduled, and the current run can end.
        if (!mNetworkManager.isInternetLastKnownUp()) {
            Log.i(TAG, "Device connected to a network but with no internet.");
            WifiValidatorConsistencyCheckingWorker.enqueuePeriodicWork(context, weblabConfigProvider);
            return;
        }

        Log.i(TAG, "Finding the next work for wifi validation");

        // When the SSID is absent or empty, first-seen handling is skipped, but pending entries
        // stored earlier are still processed below.
        final Optional<String> wifiSSID = mWifiUtils.getCurrentConnectedWifiSSID(context);

        // A network counts as new only when nothing is stored for its SSID. An SSID that is
        // already stored is not added again here, whatever its status.
        if (wifiSSID.isPresent() && !wifiSSID.get().isEmpty() &&
                !mSharedPrefsManager.getStoredWifiDataForSSID(wifiSSID.get()).isPresent()) {
            // We're seeing the wifi for the first time.
            final Optional<WifiData> newConnectedWifiData = Optional.of(WifiData.createWifiDataFromSSID(wifiSSID.get()));
            Log.i(TAG, "current wifi: " + newConnectedWifiData + " not known previously");

            // An empty known-networks map means no network has been stored yet. The first one is
            // resolved directly without a challenge, and nothing is queued on this pass.
            if (mSharedPrefsManager.mKnownWifiDataMap.isEmpty()) {
                // This is the first connected wifi, hence we implicitly trust this network.
                Log.i(TAG, "Auto approving the current connected network.");
                mSharedPrefsManager.markTransactionResolvedForWifi(newConnectedWifiData.get());
                emitMetric("ImplicitlyTrustedNetwork", MinervaConstants.Common.DEFAULT_COUNT, false);
                return;
            } else {
                final WifiData newWifiData = newConnectedWifiData.get();
                // The status, empty transaction id and timestamp are written under the manager's
                // lock, which the callbacks also take. The empty id makes the lookup below treat
                // this network as having no challenge yet.
                synchronized (mSharedPrefsManager) {
                    newWifiData.approvalStatus = TransactionStatus.PENDING;
                    newWifiData.transactionId = "";
                    newWifiData.setLastUsedTime(System.currentTimeMillis());
                    mSharedPrefsManager.writeToSharedPreferences(newWifiData);
                }
            }
        }

        // The list is read after the write above, so a network stored on this pass is included.
        final List<WifiData> allWifiDataWithPendingApprovals = mSharedPrefsManager.getWifiDataWithPendingApprovals();
        String transactionId = "";

        // This loop picks the first PENDING entry that already has a transaction id. Example:
        // entry A is PENDING with an empty id and entry B is PENDING with "t1", so transactionId
        // becomes "t1" and a Get request is built. A then receives t1 when a PENDING response
        // copies the id onto every pending entry.
        for (WifiData eachWifiData: allWifiDataWithPendingApprovals) {
            if (TransactionStatus.PENDING.equals(eachWifiData.getApprovalStatus()) &&
                    !eachWifiData.getTransactionId().isEmpty()) {
                transactionId = eachWifiData.getTransactionId();
                break;
            }
        }

        // This check runs after the loop, so an empty list simply leaves transactionId empty
        // before returning with nothing queued.
        if (allWifiDataWithPendingApprovals.isEmpty()) {
            Log.i(TAG, "No Pending approvals.");
            return;
        }

        // When the customer has turned off security notifications, every pending entry is resolved
        // locally without a challenge, and nothing is queued.
        if (!Utils.hasCustomerEnabledNotifications(mSecureSettingsHelper)) {
            Log.i(TAG, "User has disabled security notifications, so no work left to do.");
            for (WifiData eachWifiData: allWifiDataWithPendingApprovals) {
                mSharedPrefsManager.markTransactionResolvedForWifi(eachWifiData);
            }
            return;
        }

        // An empty id means no pending entry is tied to a challenge yet, so a new one is begun.
        // Otherwise the existing challenge's status is polled.
        if (transactionId.isEmpty()) {
            Log.i(TAG, "Starting a begin tiv request");
            // onFailure uses this list as captured now. onSuccess instead reads the pending list
            // again when the response arrives, so it can include networks added in between.
            final List<WifiData> finalAllWifiDataWithPendingApprovals = allWifiDataWithPendingApprovals;
            final long startTime = System.currentTimeMillis();
            final BeginTIVChallengeNetworkRequest beginTIVChallengeNetworkRequest =
                    new BeginTIVChallengeNetworkRequest(getApplicationContext(), mNetworkUtils, mConfigProvider,
                    new BaseNetworkRequest.RequestCallback() {
                        @Override
                        public void onFailure(boolean shouldRetryRequest) {
                            Log.e(TAG, "Begin TIV Challenge API call failed!");

                            // A retryable failure leaves the entries PENDING, so the next pass
                            // queues another Begin request after the 30 second wait. Only a
                            // non-retryable failure marks them CANCELLED.
                            if (!shouldRetryRequest) {
                                for (WifiData eachWifiData: finalAllWifiDataWithPendingApprovals) {
                                    Log.e(TAG, "Setting network validation status for SSID: " + eachWifiData.getIdentifier().getSsid()
                                            + " to CANCELLED");
                                    eachWifiData.setApprovalStatus(TransactionStatus.CANCELLED);
                                    // This metric is counted once for each cancelled network, not
                                    // once per failed call.
                                    emitMetric("BeginTIVCancelledCount", MinervaConstants.Common.DEFAULT_COUNT, true);
                                    synchronized (mSharedPrefsManager) {
                                        mSharedPrefsManager.writeToSharedPreferences(eachWifiData);
                                    }
                                }
                            }

                            emitMetric("BeginTIVFailedCount", MinervaConstants.Common.DEFAULT_COUNT, true);
                            // Latency is measured from when the request was built and queued, not
                            // from when it was sent.
                            emitMetric("BeginTIVLatencyMs", System.currentTimeMillis() - startTime, true);
                        }

                        @Override
                        public void onSuccess(Object successResponse) {
                            BeginTIVChallengeResponse beginTIVChallengeResponse = (BeginTIVChallengeResponse) successResponse;
                            Log.i(TAG, "Begin challenge response received.");
                            WifiValidatorConstants.TransactionStatus status = beginTIVChallengeResponse.getChallengeStatus();
                            String txnId = beginTIVChallengeResponse.getTransactionId();

                            final WifiValidatorSharedPrefsManager sharedPrefsManager = mSharedPrefsManager;
                            final List<WifiData> wifiDataWithPendingApprovals = sharedPrefsManager.getWifiDataWithPendingApprovals();

                            // EXPIRED and APPROVED both close the challenge. Every pending entry
                            // is resolved, and only the metric name tells the two outcomes apart.
                            if (TransactionStatus.EXPIRED.equals(status) || TransactionStatus.APPROVED.equals(status)) {
                                String metricMetadata = "StatusExpired";
                                if (TransactionStatus.APPROVED.equals(status)) {
                                    metricMetadata = "StatusApproved";
                                }

                                for (WifiData eachWifiData: wifiDataWithPendingApprovals) {
                                    sharedPrefsManager.markTransactionResolvedForWifi(eachWifiData);
                                }

                                emitMetric(metricMetadata, MinervaConstants.Common.DEFAULT_COUNT, false);
                            } else if (TransactionStatus.PENDING.equals(status)) {
                                // A PENDING response copies the returned transaction id onto every
                                // pending entry, so the next pass builds a Get request for this
                                // challenge.
                                for (WifiData eachWifiData: wifiDataWithPendingApprovals) {
                                    synchronized (sharedPrefsManager) {
                                        eachWifiData.approvalStatus = TransactionStatus.PENDING;
                                        eachWifiData.transactionId = txnId;
                                        eachWifiData.setLastUsedTime(System.currentTimeMillis());
                                        sharedPrefsManager.writeToSharedPreferences(eachWifiData);
                                    }
                                }
                            } else if (TransactionStatus.DENIED.equals(status)) {
                                // DENIED removes each pending network from the device's saved
                                // networks and from stored data, as far as its id can be found.
                                emitMetric("StatusDenied", MinervaConstants.Common.DEFAULT_COUNT, false);

                                // The connected SSID is read once, so every denied entry is
                                // compared against the same value.
                                final Optional<String> currentConnectedWifi =
                                        mWifiUtils.getCurrentConnectedWifiSSID(context);

                                // Forget all denied network's.
                                for (WifiData denyStatusWifiData: wifiDataWithPendingApprovals) {
                                    final String wifiSSID = denyStatusWifiData.getIdentifier().getSsid();
                                    // A result of -1 means no saved network with this SSID was
                                    // found. In that case the stored entry is kept and only a
                                    // failure metric is recorded.
                                    final int networkId = mWifiUtils.findNetworkIdForSSID(wifiSSID);

                                    if (networkId != -1) {
                                        WifiUtils.forgetNetworkWithId(context, networkId);
                                        sharedPrefsManager.forgetWifiData(denyStatusWifiData);

                                        // Evict user
                                        if (currentConnectedWifi.isPresent() &&
                                                denyStatusWifiData.getIdentifier().getSsid().equals(currentConnectedWifi.get())) {
                                            // Only the network the device is currently on triggers
                                            // the disconnect dialog. Other denied networks are
                                            // removed without any notice.
                                            emitMetric("WifiDisconnectedSuccess", MinervaConstants.Common.DEFAULT_COUNT, true);
                                            Intent kickUserOutIntent = new Intent(context, WifiDisconnectedDialogActivity.class);
                                            // FLAG_ACTIVITY_NEW_TASK is required because the
                                            // activity is started from the application context
                                            // rather than from an Activity.
                                            kickUserOutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(kickUserOutIntent);
                                        }
                                       continue;
                                    }

                                    emitMetric("WifiDisconnectedFailure", MinervaConstants.Common.DEFAULT_COUNT, true);

                                    String msg = "Network id not found for wifi: " +
                                            denyStatusWifiData.getIdentifier().getSsid();
                                    Log.e(TAG, msg);
                                }
                            }

                            // Any other status skips every branch above and records only these
                            // success metrics.
                            emitMetric("BeginTIVSuccessCount", MinervaConstants.Common.DEFAULT_COUNT, true);
                            emitMetric("BeginTIVLatencyMs", System.currentTimeMillis() - startTime, true);
                        }
                    });
            // The user's preferred marketplace is set as the request parameter. The request then
            // waits in mTaskQueue until startValidatingWifi polls and runs it.
            beginTIVChallengeNetworkRequest.setRequestParams(mLocationManager.mUserLocation.mPreferredMarketplace);
            mTaskQueue.add(beginTIVChallengeNetworkRequest);
        } else {
            Log.i(TAG, "Starting a get tiv request");
            final long startTime = System.currentTimeMillis();
            final List<WifiData> finalAllWifiDataWithPendingApprovals = allWifiDataWithPendingApprovals;
            // Polls the challenge found above by its transaction id. Its callbacks handle failure,
            // EXPIRED/APPROVED, PENDING and DENIED the same way the Begin callbacks do.
            final GetTIVChallengeStatusNetworkRequest getTIVChallengeStatusNetworkRequest =
                    new GetTIVChallengeStatusNetworkRequest(getApplicationContext(), mNetworkUtils, mConfigProvider,
                    new BaseNetworkRequest.RequestCallback() {
                        @Override
                        public void onFailure(boolean shouldRetryRequest) {
                            Log.e(TAG, "Get TIV Challenge API call failed!");

                            // As with Begin, a retryable failure leaves the entries PENDING, so
                            // the next pass queues another Get request with the same transaction
                            // id.
                            if (!shouldRetryRequest) {
                                for (WifiData eachWifiData : finalAllWifiDataWithPendingApprovals) {
                                    Log.e(TAG, "Setting network validation status for SSID: " + eachWifiData.getIdentifier().getSsid()
                                            + " to CANCELLED");
                                    eachWifiData.setApprovalStatus(TransactionStatus.CANCELLED);
                                    emitMetric("GetTIVCancelledCount", MinervaConstants.Common.DEFAULT_COUNT, true);
                                    synchronized (mSharedPrefsManager) {
                                        mSharedPrefsManager.writeToSharedPreferences(eachWifiData);
                                    }
                                }
                            }

                            emitMetric("GetTIVLatencyMs", System.currentTimeMillis() - startTime, true);
                            emitMetric("GetTIVFailedCount", MinervaConstants.Common.DEFAULT_COUNT, true);
                        }

                        @Override
                        public void onSuccess(Object successResponse) {
                            GetTIVChallengeStatusResponse getTIVChallengeStatusResponse = (GetTIVChallengeStatusResponse) successResponse;
                            Log.i(TAG, "Get challenge response received.");

                            // Unlike the Begin callback, success metrics here are recorded before
                            // the status is handled, and any other status gets no further
                            // handling.
                            emitMetric("GetTIVSuccessCount", MinervaConstants.Common.DEFAULT_COUNT, true);
                            emitMetric("GetTIVLatencyMs", System.currentTimeMillis() - startTime, true);

                            WifiValidatorConstants.TransactionStatus status = getTIVChallengeStatusResponse.getChallengeStatus();
                            String txnId = getTIVChallengeStatusResponse.getTransactionId();

                            final WifiValidatorSharedPrefsManager sharedPrefsManager = mSharedPrefsManager;
                            final List<WifiData> wifiDataWithPendingApprovals = sharedPrefsManager.getWifiDataWithPendingApprovals();

                            // Either final status resolves every pending entry, including ones
                            // added after the request was queued.
                            if (TransactionStatus.EXPIRED.equals(status) || TransactionStatus.APPROVED.equals(status)) {
                                String metricMetadata = "StatusExpired";
                                if (TransactionStatus.APPROVED.equals(status)) {
                                    metricMetadata = "StatusApproved";
                                }

                                for (WifiData eachWifiData: wifiDataWithPendingApprovals) {
                                    sharedPrefsManager.markTransactionResolvedForWifi(eachWifiData);
                                }

                                emitMetric(metricMetadata, MinervaConstants.Common.DEFAULT_COUNT, false);
                            } else if (TransactionStatus.PENDING.equals(status)) {
                                // Each pending entry gets the returned id, so networks stored
                                // since the last response join this challenge.
                                for (WifiData eachWifiData: wifiDataWithPendingApprovals) {
                                    synchronized (sharedPrefsManager) {
                                        eachWifiData.approvalStatus = TransactionStatus.PENDING;
                                        eachWifiData.transactionId = txnId;
                                        eachWifiData.setLastUsedTime(System.currentTimeMillis());
                                        sharedPrefsManager.writeToSharedPreferences(eachWifiData);
                                    }
                                }
                            } else if (TransactionStatus.DENIED.equals(status)) {
                                emitMetric("StatusDenied", MinervaConstants.Common.DEFAULT_COUNT, false);

                                final Optional<String> currentConnectedWifi =
                                        mWifiUtils.getCurrentConnectedWifiSSID(context);
                                for (WifiData denyStatusWifiData: wifiDataWithPendingApprovals) {
                                    final String wifiSSID = denyStatusWifiData.getIdentifier().getSsid();
                                    // As in the Begin flow, an id of -1 keeps the stored entry and
                                    // records only WifiDisconnectedFailure.
                                    final int networkId = mWifiUtils.findNetworkIdForSSID(wifiSSID);

                                    if (networkId != -1) {
                                        WifiUtils.forgetNetworkWithId(context, networkId);
                                        sharedPrefsManager.forgetWifiData(denyStatusWifiData);

                                        // Evict user
                                        if (currentConnectedWifi.isPresent() &&
                                                denyStatusWifiData.getIdentifier().getSsid().equals(currentConnectedWifi.get())) {
                                            emitMetric("WifiDisconnectedSuccess", MinervaConstants.Common.DEFAULT_COUNT, true);
                                            Intent kickUserOutIntent = new Intent(context, WifiDisconnectedDialogActivity.class);
                                            kickUserOutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(kickUserOutIntent);
                                        }
                                        continue;
                                    }

                                    emitMetric("WifiDisconnectedFailure", MinervaConstants.Common.DEFAULT_COUNT, true);

                                    String msg = "Network id not found for wifi: " +
                                            denyStatusWifiData.getIdentifier().getSsid();
                                    Log.e(TAG, msg);
                                }
                            }
                        }});
            // The transaction id found among the pending entries is set on the request before it
            // is queued.
            getTIVChallengeStatusNetworkRequest.transactionId = transactionId;
            mTaskQueue.add(getTIVChallengeStatusNetworkRequest);
        }
    }

    /**
     * isApiMetric picks one of two fixed version strings. Every metric is recorded under the key
     * metricKey with metricVal as its name and count as its value, so callers pass either
     * DEFAULT_COUNT, a 1/0 flag or a duration in milliseconds.
     */
    public final void emitMetric(String metricVal, Long count, boolean isApiMetric) {
        final String version = isApiMetric ? "69xx/2/03330460"
                : "0hq9/2/03330460";
        MinervaMetricHelper.recordDataMetrics(
                mContext,
                "agsek1mx",
                version,
                "metricValue",
                count,
                ImmutableList.of(
                        Pair.create("metricKey", metricVal)
                )
        );
    }
}
