/*
 * Builds one weblab client for the settings app and answers treatment queries for the weblab names
 * in WeblabConstants.WEBLABS. The constructor works out session id, OS and app version, registers
 * each listed weblab with default treatment "C", chooses the endpoint from a system property, and
 * records the client in the factory's shared client map under a lock. getTreatmentAndRecordTrigger
 * reads a treatment from the client's repository and records a trigger counter. While
 * mIsWeblabStale is set, it instead queues a CustomerRefresh and returns "C". CustomerRefresh sets
 * or clears that flag depending on whether the fetch succeeds.
 */
package com.amazon.tv.settings.v2.weblab;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.tv.settings.v2.constants.WeblabConstants;
import com.amazon.tv.settings.v2.tv.accounts.AccountHelpers;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;
import com.amazon.tv.util.UserLocationManager;
import com.amazon.weblab.mobile.IMobileWeblab;
import com.amazon.weblab.mobile.InvalidWeblabName;
import com.amazon.weblab.mobile.MobileWeblabClientFactory;
import com.amazon.weblab.mobile.WeblabBase;
import com.amazon.weblab.mobile.WeblabClientBase;
import com.amazon.weblab.mobile.WeblabClientWithNameValidation;
import com.amazon.weblab.mobile.experimental.PlatformWeblabs;
import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;
import com.amazon.weblab.mobile.repository.Repository;
import com.amazon.weblab.mobile.settings.MobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.MobileWeblabRuntimeConfiguration;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Manager instance to manage all weblabs.
 */
public final class WeblabManager {
    public static final String TAG = Utils.getSafeTag("WeblabManager");

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a reference
     * to a partly constructed manager.
     */
    public static volatile WeblabManager sInstance;

    public final Context mContext;
    public final WeblabClientWithNameValidation mWeblabClient;
    /**
     * Starts false and is set true only when a CustomerRefresh update throws
     * MobileWeblabException; a later successful refresh clears it. It is read by callers and
     * written by the refresh worker thread.
     */
    public boolean mIsWeblabStale;

    public WeblabManager(final Context context) {
        mContext = context;
        String sessionId = Utils.generateSessionId(new MAPAccountManager(mContext).getAccount());
        // A counter keyed WeblabDefaultSessionIdUsed is recorded when the generated session id
        // equals this fixed default value; construction continues either way.
        if ("123-1234567-1234567".equals(sessionId)) {
            MinervaMetricHelper.recordCounterMetrics(mContext, "wvdtkq44", "jamn/2/02330400", "weblabCounter",
                    Collections.singletonList(Pair.create("weblabKey", "WeblabDefaultSessionIdUsed")));
        }
        Log.i(TAG,"Session ID : " + sessionId);
        // OS version is the SDK level as text, for example "30".
        String version = Integer.toString(Build.VERSION.SDK_INT);
        int appVersionCode;
        try {
            // A missing package entry is rethrown unchecked, so construction fails rather than
            // running with no app version.
            appVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        String appVersion = appVersionCode + ".0.0.0";
        MobileWeblabClientAttributes attr = new MobileWeblabClientAttributes("Main", "FireTvSettings",
                appVersion, 2, version, 1);
        Log.i(TAG, "OS_VERSION:" + version + " appVersionCode:" + appVersion);

        // Registering a name here is what lets getTreatmentAndRecordTrigger accept it; an unlisted
        // name throws IllegalStateException there unless it is in the client's invalid-weblab map.
        for (String weblabName : WeblabConstants.WEBLABS) {
            attr.addWeblab(weblabName, "C");
        }

        // Mode 0 is Context.MODE_PRIVATE; getDir creates the app-private directory if needed, and
        // its path becomes the repository directory.
        File cacheDir = mContext.getDir("weblab", 0);

        // Only mEndpoint, mUpdateAtInit and mDirectory of this object are read again, when the
        // client's own configuration is built below.
        MobileWeblabRuntimeConfiguration config = new MobileWeblabRuntimeConfiguration(
                MobileWeblabRuntimeConfiguration.DEFAULT_TTL, 1, 4,
                MobileWeblabRuntimeConfiguration.DEFAULT_CACHE_POLICY, MobileWeblabRuntimeConfiguration.DEFAULT_ENDPOINT,
                false, true, MobileWeblabRuntimeConfiguration.DEFAULT_REPOSITORY_TYPE, cacheDir.getAbsolutePath());

        // Only the exact string "true" selects endpoint 2; a missing property (default null) or
        // any other value selects endpoint 1.
        if ("true".equals(SystemPropertyUtil.getProperty("ftvsettingsWeblabPilotEndpoint", null))) {
            Log.i(TAG, "Using Gamma endpoint for getting weblab allocations");
            config.mEndpoint = 2;
        } else {
            config.mEndpoint = 1;
        }
        config.mUpdateAtInit = true;

        String preferredMarketplace = UserLocationManager.sInstance.mUserLocationWithDefaults.mPreferredMarketplace;
        // Here the account is read without checking device registration, unlike the stale path in
        // getTreatmentAndRecordTrigger.
        String accountId = new MAPAccountManager(context).getAccount();

        // Register the client with the factory; each client identifier may only be in use once
        WeblabClientWithNameValidation weblabClient;
        // Locking the factory class makes the duplicate check and the put on the shared sClients
        // map one atomic step, so two clients cannot both claim the same identifier. An entry
        // whose weak referent was collected does not block reuse; it is overwritten.
        synchronized (MobileWeblabClientFactory.class) {
            HashMap<String, WeakReference<Object>> clients = MobileWeblabClientFactory.sClients;
            if (clients.containsKey(attr.mIdentifier) && clients.get(attr.mIdentifier).get() != null) {
                throw new IllegalArgumentException("attr must have a unique identifier");
            }
            // Attributes are copied with PlatformWeblabs values added alongside the weblabs
            // registered above.
            MobileWeblabClientAttributes clientAttr = new MobileWeblabClientAttributes(attr, PlatformWeblabs.values());
            // A separate configuration repeats the defaults and carries over endpoint,
            // update-at-init flag and directory from config.
            MobileWeblabRuntimeConfiguration clientConfig = new MobileWeblabRuntimeConfiguration(
                    MobileWeblabRuntimeConfiguration.DEFAULT_TTL, 1, 4,
                    MobileWeblabRuntimeConfiguration.DEFAULT_CACHE_POLICY, config.mEndpoint, false,
                    config.mUpdateAtInit, MobileWeblabRuntimeConfiguration.DEFAULT_REPOSITORY_TYPE, config.mDirectory);
            weblabClient = new WeblabClientWithNameValidation(clientAttr, clientConfig, sessionId,
                    preferredMarketplace, accountId, context);
            // The map holds only a weak reference; mWeblabClient keeps the client alive for as
            // long as this manager exists.
            clients.put(attr.mIdentifier, new WeakReference<>(weblabClient));
        }
        mWeblabClient = weblabClient;
        mIsWeblabStale = false;
    }

    /**
     * Get instance of weblab client. If not already instantiated, create a new instance from the given
     * context.
     */
    public static WeblabManager getInstance(Context context) {
        // Once the instance exists, the context passed on later calls is ignored.
        if (sInstance == null) {
            synchronized (WeblabManager.class) {
                if (sInstance == null) {
                    sInstance = new WeblabManager(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Query the treatment for a weblab from the {@link WeblabClientWithNameValidation}. While the weblab data
     * is stale, a refresh is triggered and the control treatment is returned.
     *
     * @param weblabID weblab whose treatment is desired
     * @return the treatment
     */
    public final String getTreatmentAndRecordTrigger(final String weblabID) {
        Log.i(TAG, "Evaluating weblab treatment for " + weblabID);
        if (mIsWeblabStale) {
            Log.e(TAG, "Weblab is stale. Triggering refresh & returning Control Treatment");
            MinervaMetricHelper.recordCounterMetrics(mContext, "wvdtkq44", "jamn/2/02330400", "weblabCounter",
                    Collections.singletonList(Pair.create("weblabKey", "WeblabTreatmentRequestedWhenStale")));
            final Context context = mContext;
            MAPAccountManager mapAccountManager = new MAPAccountManager(context);
            // An unregistered device yields a null account, which makes CustomerRefresh clear the
            // customer's directed id.
            final String accountId = !AccountHelpers.isDeviceRegistered(mapAccountManager)
                    ? null
                    : mapAccountManager.getAccount();

            final String preferredMarketplace = UserLocationManager.getPreferredMarketplace();

            // The refresh runs asynchronously, so this call returns "C" at once. The flag stays
            // set until a refresh succeeds, and each call made meanwhile queues another refresh on
            // a new executor.
            ExecutorService mThreadPoolExecutor = Executors.newSingleThreadExecutor();
            mThreadPoolExecutor.execute(new CustomerRefresh(accountId, preferredMarketplace, context));
            return "C";
        } else {
            IMobileWeblab weblab;
            // Names in the client's invalid-weblab map get an InvalidWeblabName wrapper and skip
            // the empty and registration checks below.
            if (mWeblabClient.mInvalidWeblabsAndTheirLock.containsKey(weblabID)) {
                weblab = new InvalidWeblabName(mWeblabClient, weblabID);
            } else {
                WeblabClientBase client = mWeblabClient.mClient;
                // The empty-name check runs before the registration check, so "" throws
                // IllegalArgumentException rather than IllegalStateException.
                if (weblabID.isEmpty()) {
                    throw new IllegalArgumentException("weblabName can't be empty");
                }
                MobileWeblabClientAttributes clientAttr = (MobileWeblabClientAttributes) client.mClientAttributes;
                if (!clientAttr.getWeblabs().containsKey(weblabID)) {
                    throw new IllegalStateException("No registered weblab for " + weblabID);
                }
                // A locked assignment takes precedence over the repository and is read without
                // taking the read/write lock.
                TreatmentAssignment lockedAssignment = client.mLockedTreatments.get(weblabID);
                if (lockedAssignment != null) {
                    weblab = new WeblabBase(lockedAssignment, client.mSessionInfo, client.mCustomerInfo,
                            client.mExecutor, client.mProxy, clientAttr.mIdentifier);
                } else {
                    // Store the registered default treatment when the repository has none for this weblab
                    if (!((Repository) client.mRepository).mTreatments.containsKey(weblabID)) {
                        HashMap<String, TreatmentAssignment> defaults = new HashMap<>();
                        String defaultTreatment = clientAttr.getWeblabs().get(weblabID);
                        Long zero = Long.valueOf(0L);
                        TreatmentAssignment defaultAssignment = new TreatmentAssignment(weblabID, defaultTreatment,
                                "com.amazon.weblab.mobile.version.Default", zero, zero, false,
                                System.currentTimeMillis());
                        defaultAssignment.mLocked = false;
                        defaults.put(weblabID, defaultAssignment);
                        // The write lock keeps readers and CustomerRefresh from seeing the
                        // repository while pushAll is changing it.
                        client.mReadWriteLock.writeLock().lock();
                        try {
                            ((Repository) client.mRepository).pushAll(defaults, client.mCustomerInfo);
                        } finally {
                            client.mReadWriteLock.writeLock().unlock();
                        }
                    }
                    // Several readers may hold the read lock at once; they are excluded only while
                    // a push or session swap holds the write lock.
                    client.mReadWriteLock.readLock().lock();
                    try {
                        TreatmentAssignment assignment = ((Repository) client.mRepository)
                                .getTreatmentAssignment(weblabID);
                        weblab = new WeblabBase(assignment, client.mSessionInfo, client.mCustomerInfo,
                                client.mExecutor, client.mProxy, clientAttr.mIdentifier);
                    } finally {
                        client.mReadWriteLock.readLock().unlock();
                    }
                }
            }
            final String treatment = weblab.getTreatmentAndRecordTrigger().mTreatment;
            Log.i(TAG, "Received treatment : " + treatment + " for weblab : " + weblabID);

            // Fire the trigger counter for Telemetry
            List<Pair<String, String>> pmetricsInfo = new ArrayList<>();
            pmetricsInfo.add(Pair.create("weblabId", weblabID));
            pmetricsInfo.add(Pair.create("treatment", treatment));
            // The trigger counter uses a different metric path from the other counters and carries
            // the weblab id and the returned treatment as dimensions.
            MinervaMetricHelper.recordCounterMetrics(mContext, "wvdtkq44", "3pnn/2/02330400",
                    "weblabTriggerCounter", pmetricsInfo);
            return treatment;
        }
    }

    /**
     * Points the client at the given account and marketplace (a new marketplace resets the
     * repository to the defaults), then fetches the treatments again.
     */
    public final class CustomerRefresh implements Runnable {
        public final String accountId;
        public final String preferredMarketplace;
        public final Context context;

        public CustomerRefresh(final String accountId, final String preferredMarketplace, final Context context) {
            this.accountId = accountId;
            this.preferredMarketplace = preferredMarketplace;
            this.context = context;
        }

        @Override
        public final void run() {
            // Customer info is changed in place on the shared client: a null or empty account id
            // clears the directed id instead of storing "".
            CustomerInfo customerInfo = mWeblabClient.mClient.mCustomerInfo;
            if (accountId != null && !accountId.isEmpty()) {
                customerInfo.mDirectedId = accountId;
            } else {
                customerInfo.mDirectedId = null;
            }
            WeblabClientBase client = mWeblabClient.mClient;
            // Only the marketplace changes; the session id is carried over from the current
            // session.
            SessionInfo sessionInfo = new SessionInfo(
                    client.mSessionInfo.mSessionId,
                    preferredMarketplace
            );
            client.mReadWriteLock.writeLock().lock();
            try {
                // The comparison and swap happen under the write lock. If the marketplace is
                // unchanged, the repository is kept and only the fetch below runs. If it changed,
                // the repository is reset before fetching.
                if (!client.mSessionInfo.equals(sessionInfo)) {
                    client.mSessionInfo = sessionInfo;
                    client.refreshRepository(false, false);
                }
            } finally {
                client.mReadWriteLock.writeLock().unlock();
            }
            try {
                // The fetch runs outside the write lock. Success clears the stale flag and
                // MobileWeblabException sets it; any other exception leaves run with the flag
                // unchanged.
                mWeblabClient.mClient.updateImpl();
                MinervaMetricHelper.recordCounterMetrics(context, "wvdtkq44", "jamn/2/02330400",
                        "weblabCounter",
                        Collections.singletonList(Pair.create("weblabKey", "WeblabRefreshSuccess")));
                Log.i(TAG, "Weblab customer refresh operation complete. Success? true");
                mIsWeblabStale = false;
            } catch (MobileWeblabException e) {
                Log.e(TAG, "Exception occurred while refreshing customer info");
                MinervaMetricHelper.recordCounterMetrics(context, "wvdtkq44", "jamn/2/02330400",
                        "weblabCounter",
                        Collections.singletonList(Pair.create("weblabKey", "WeblabRefreshException")));
                mIsWeblabStale = true;
            }
        }
    }
}
