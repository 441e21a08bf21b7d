/*
 * Runs as a periodic background job that keeps the stored wifi records in line with the network
 * the device is on. enqueuePeriodicWork schedules or cancels the unique hourly job, depending on
 * the feature flag. doWork then takes one of three paths. It trusts the first working network when
 * nothing is stored, hands off to the validation service when the current network is unknown or
 * approvals are pending, or refreshes the current network's last-used time and forgets networks
 * unused past a remote threshold. Records are read and written through the shared-preferences
 * singleton, whose in-memory map doWork reads directly.
 */
package com.amazon.tv.settings.v2.security;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.amazon.tv.network.NetworkManager;
import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.remoteconfig.SecurityNotificationsWeblabConfigProvider;
import com.amazon.tv.settings.v2.remoteconfig.SettingsConfigProvider;
import com.amazon.tv.settings.v2.security.models.WifiData;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.NetworkUtils;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settings.v2.util.WifiUtils;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

public class WifiValidatorConsistencyCheckingWorker extends Worker {

    public static final String TAG = Utils.getSafeTag("WifiValidatorConsistencyCheckingWorker");

    public final NetworkManager mNetworkManager;

    public final WifiUtils mWifiUtils;
    public final SettingsConfigProvider mRemoteConfigProvider;
    public final SecurityNotificationsWeblabConfigProvider mWeblabProvider;
    public final WifiValidatorSharedPrefsManager mSharedPrefsManager;
    public final Context mContext;

    /**
     * Dereferences SettingsApplication.sInstance for the network manager and the prefs singleton,
     * so the application instance must exist before WorkManager builds this worker.
     */
    public WifiValidatorConsistencyCheckingWorker(
        @NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        new NetworkUtils();
        this.mContext = context;
        this.mWifiUtils =
                new WifiUtils((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
        this.mNetworkManager = SettingsApplication.sInstance.mNetworkManager;
        this.mWeblabProvider = new SecurityNotificationsWeblabConfigProvider(
                SettingsApplication.sInstance.getApplicationContext());
        this.mRemoteConfigProvider = new SettingsConfigProvider(mContext);
        this.mSharedPrefsManager = WifiValidatorSharedPrefsManager.getInstance(
                SettingsApplication.sInstance.getApplicationContext());
    }

    /**
     * Schedule the WifiValidatorConsistencyChecking worker at a coarse grained interval that executes at least once in
     * a given duration. It does not guarantee the worker would be invoked at fixed interval
     */
    public static void enqueuePeriodicWork(@NonNull final Context context,
        @NonNull final SecurityNotificationsWeblabConfigProvider weblabProvider) {
        // When the flag is off, any job already scheduled under the same unique name is cancelled,
        // so a disabled feature leaves no work running.
        if (!weblabProvider.isFeatureEnabled()) {
            WorkManagerImpl.getInstance(context).cancelUniqueWork("WifiSecurityValidator");
            return;
        }
        Log.i(TAG, "Notifications Security feature is enabled, scheduling the work.");

        final Constraints constraints =
            new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();

        // The CONNECTED constraint means runs happen only with a network. A retry backs off
        // exponentially from 15 minutes, so the second and third retries wait about 30 and 60
        // minutes.
        final PeriodicWorkRequest periodicWork =
            new PeriodicWorkRequest.Builder(WifiValidatorConsistencyCheckingWorker.class, 1L, TimeUnit.HOURS)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 15L, TimeUnit.MINUTES)
                .build();

        // REPLACE swaps any existing schedule under this name for the new request, so repeated
        // calls leave a single job.
        WorkManagerImpl.getInstance(context)
            .enqueueUniquePeriodicWork(
                "WifiSecurityValidator",
                ExistingPeriodicWorkPolicy.REPLACE,
                periodicWork);
    }

    @NonNull
    @Override
    public Result doWork() {
        // An unregistered device reports success rather than retry, so the job just waits for its
        // next period.
        if (!Utils.isDeviceRegistered(mContext)) {
            Log.i(TAG, "Device is not registered, skipping consistency check.");
            return Result.success();
        }

        // An empty Optional and an empty string both mean there is no usable wifi name, and either
        // one skips every SSID-based branch below.
        final Optional<String> maybeCurrentConnectedWifiSSID = mWifiUtils.getCurrentConnectedWifiSSID(mContext);

        // Returning retry instead of success lets the backoff criteria set at scheduling decide
        // when the check runs again.
        if (!mNetworkManager.isInternetLastKnownUp()) {
            return Result.retry();
        }

        // When no wifi data is stored yet (e.g. after the data model version changes),
        // the first working wireless network is trusted
        if (maybeCurrentConnectedWifiSSID.isPresent()
                && !maybeCurrentConnectedWifiSSID.get().isEmpty()
                && mSharedPrefsManager.mKnownWifiDataMap.isEmpty()) {
            Log.i(TAG, "Implicitly trusting the first working wifi connection.");
            WifiData wifiData = WifiData.createWifiDataFromSSID(maybeCurrentConnectedWifiSSID.get());
            mSharedPrefsManager.markTransactionResolvedForWifi(wifiData);
            emitMetric("ImplicitlyTrustedNetwork", 1L, false);
            return Result.success();
        }

        // Data counts as inconsistent when the connected SSID has no stored record, or when any
        // stored record still has a pending approval, even with no wifi connected.
        final boolean isInconsistentData = (maybeCurrentConnectedWifiSSID.isPresent()
                        && !maybeCurrentConnectedWifiSSID.get().isEmpty()
                        && !mSharedPrefsManager.getStoredWifiDataForSSID(maybeCurrentConnectedWifiSSID.get()).isPresent())
                || !mSharedPrefsManager.getWifiDataWithPendingApprovals().isEmpty();

        if (isInconsistentData) {
            // Validation goes to the service with the inconsistent action and no extra arguments.
            // This run then ends without touching last-used times or stale cleanup.
            WifiSecurityValidatorService.startWifiValidationService(
                    mContext,
                    "com.security.validator_inconsistent",
                    mWeblabProvider,
                    null,
                    null);
            return Result.success();
        }
        if (maybeCurrentConnectedWifiSSID.isPresent() &&  !maybeCurrentConnectedWifiSSID.get().isEmpty()) {
            // Locks the same monitor as the prefs manager's synchronized writers, so this
            // read-modify-write of the record cannot interleave with their writes.
            synchronized (mSharedPrefsManager) {
                mSharedPrefsManager.getStoredWifiDataForSSID(maybeCurrentConnectedWifiSSID.get()).ifPresent(
                         data -> {
                             data.setLastUsedTime(System.currentTimeMillis());
                             mSharedPrefsManager.writeToSharedPreferences(data);
                         });
            }
            // By this point the connected SSID has a stored record, because the inconsistent
            // branch would have returned otherwise.
            emitMetric("WorkerUpdatingLastUseTime", 1L, true);
        }

        // Using the stale data threshold value to determine if we proceed with cleaning up stale wifi data.
        if (mRemoteConfigProvider.getConfig().getSecurityNotificationsConfig() != null
                && mRemoteConfigProvider.getConfig().getSecurityNotificationsConfig().getStaleNetworksThresholdInMs() > 0)
        {
            final long staleNetworksThresholdInMs =
                    mRemoteConfigProvider.getConfig().getSecurityNotificationsConfig().getStaleNetworksThresholdInMs();
            final List<WifiData> staleData = new ArrayList<>();
            final long now = System.currentTimeMillis();
            // Example: with a threshold of 86400000 ms, a record last used 90000000 ms ago is
            // stale and one used 3600000 ms ago is not. Records with a null last-used time are
            // never collected.
            for (final String key : mSharedPrefsManager.mKnownWifiDataMap.keySet()) {
                final WifiData data = mSharedPrefsManager.mKnownWifiDataMap.get(key);
                if (data != null && data.getLastUsedTime() != null
                        && now - data.getLastUsedTime() >= staleNetworksThresholdInMs) {
                    staleData.add(data);
                }
            }

            if(!staleData.isEmpty()) {
                emitMetric("StaleWifiSize", Long.valueOf(staleData.size()), true);
            }
            // Stale records are collected first and removed afterward, so removal happens outside
            // the loop over the map's keys.
            for (final WifiData staleDatum: staleData) {
                // A result of -1 means the system has no configured network with this SSID. The
                // stored record is then kept, so it is found stale again on the next run.
                final int networkId = mWifiUtils.findNetworkIdForSSID(staleDatum.getIdentifier().getSsid());
                if (networkId != -1) {
                    Log.i(TAG, "Forgetting wifi network data");
                    mWifiUtils.forgetNetworkWithId(mContext, networkId);
                    // A fresh record built from the SSID is enough, because forgetWifiData uses it
                    // only to derive the storage key.
                    mSharedPrefsManager.forgetWifiData(
                            WifiData.createWifiDataFromSSID(staleDatum.getIdentifier().getSsid()));
                } else {
                    Log.e(TAG, "Unable to find the network Id");
                }
            }
        }
        return Result.success();
    }

    /**
     * Records the count under the given key. isOperational selects which of the two fixed source
     * ids the count is filed under.
     */
    public final void emitMetric(final String key, final Long cnt, final boolean isOperational) {
        final String sourceId = isOperational ? "69xx/2/03330460" : "0hq9/2/03330460";
        MinervaMetricHelper.recordDataMetrics(
                mContext,
                "MINERVA_CLIENT_ID_PLACEHOLDER",
                sourceId,
                "metricValue",
                cnt,
                ImmutableList.of(Pair.create("metricKey", key)));
    }
}
