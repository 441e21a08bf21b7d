/*
 * Builds and drives a weblab client. The constructor checks the session inputs, picks a cache
 * policy and a storage type from the runtime configuration, and seeds a repository either from the
 * on-disk cache or from the default treatments in the client attributes. Updates run on the
 * executor through updateAsync, which allows one updateImpl task in flight; updateImpl fetches
 * assignments through the rate-limited proxy and stores them with pushAll. The read-write lock
 * guards the session and repository: pushAll takes the write lock to check the session and merge,
 * then the read lock to save. mRepository can be swapped for its failsafe while the cache loads.
 */
package com.amazon.weblab.mobile;

import amazon.speech.simclient.event.UnboxedEnums;

import android.content.Context;

import androidx.annotation.NonNull;

import com.amazon.ion.WeblabUpdatePolicyNames;
import com.amazon.tv.LauncherLibrary;
import com.amazon.tv.util.AnimationUtils;
import com.amazon.weblab.mobile.cache.AutoPolicy;
import com.amazon.weblab.mobile.cache.ICachePolicy;
import com.amazon.weblab.mobile.cache.ICacheRefresher;
import com.amazon.weblab.mobile.cache.OnFirstPolicy;
import com.amazon.weblab.mobile.metrics.ApplicationContextHolder;
import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;
import com.amazon.weblab.mobile.repository.FileStorage;
import com.amazon.weblab.mobile.repository.FlatBufferStorage;
import com.amazon.weblab.mobile.repository.IRepository;
import com.amazon.weblab.mobile.repository.LazyStorage;
import com.amazon.weblab.mobile.repository.Repository;
import com.amazon.weblab.mobile.repository.RepositoryFactory;
import com.amazon.weblab.mobile.repository.UnboxedEnumHelpers;
import com.amazon.weblab.mobile.service.ITriggerRequestListener;
import com.amazon.weblab.mobile.service.ServiceProxy;
import com.amazon.weblab.mobile.service.ratelimiter.RequestsRateLimiter;
import com.amazon.weblab.mobile.settings.ICacheConfiguration;
import com.amazon.weblab.mobile.settings.IMobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.MobileWeblabClientAttributes;
import com.amazon.weblab.mobile.settings.MobileWeblabRuntimeConfiguration;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class WeblabClientBase {
    @NonNull
    public final IMobileWeblabClientAttributes mClientAttributes;
    @NonNull
    public final CustomerInfo mCustomerInfo;

    /**
     * Session the client serves; updateImpl snapshots it under the read lock, and pushAll discards
     * results fetched for any other session.
     */
    public SessionInfo mSessionInfo;

    /**
     * Replaced by the failsafe repository when restoring the cache fails; every use casts it to
     * Repository.
     */
    @NonNull
    public IRepository mRepository;
    @NonNull
    public RequestsRateLimiter mProxy;
    @NonNull
    public ExceptionLoggingThreadPoolExecutor mExecutor;
    @NonNull
    public ReentrantReadWriteLock mReadWriteLock;

    @NonNull
    public ConcurrentHashMap<String, TreatmentAssignment> mLockedTreatments;

    /**
     * Last task submitted by updateAsync; volatile so the in-flight check sees the latest task,
     * and a null or finished task allows a new submission.
     */
    public volatile Future<Boolean> mUpdateTask;

    public WeblabClientBase(
            @NonNull final MobileWeblabClientAttributes attributes,
            @NonNull final MobileWeblabRuntimeConfiguration configuration,
            @NonNull final String sessionId,
            @NonNull final String marketplaceId,
            @NonNull final String directedId,
            @NonNull final Context context) {
        System.currentTimeMillis();
        // These checks run before any shared state is touched, so a rejected call leaves the
        // static application context and the directory registry unchanged.
        if (sessionId == null || sessionId.isEmpty()) {
            throw new IllegalArgumentException("sessionId can't be null nor empty");
        }
        if (marketplaceId == null || marketplaceId.isEmpty()) {
            throw new IllegalArgumentException("marketplaceId can't be null nor empty");
        }
        if (context == null) {
            throw new IllegalArgumentException("context can't be null");
        }
        mSessionInfo = new SessionInfo(sessionId, marketplaceId);
        mCustomerInfo = new CustomerInfo(directedId);
        mClientAttributes = attributes;
        // Shared application context
        ApplicationContextHolder.sApplicationContext = context.getApplicationContext();
        final ICacheRefresher listener = new CacheListener();
        //Instantiate the task queue executor.
        mExecutor = new ExceptionLoggingThreadPoolExecutor(configuration.mMaxDegree, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>());
        // A fair lock hands the lock to waiting threads roughly in arrival order, so a merge
        // waiting for the write lock is not starved by a stream of readers.
        mReadWriteLock = new ReentrantReadWriteLock(true);
        mLockedTreatments = new ConcurrentHashMap<>();
        // Now, lets make the policy
        final int updatePolicy = configuration.mUpdatePolicy;
        ICachePolicy cachePolicy = null;
        // Ordinal 0 maps to LauncherLibrary, 1 to OnFirstPolicy with the configured TTL and 2 to
        // AutoPolicy; any other policy fails construction with its name in the message.
        switch (UnboxedEnums.ordinal(updatePolicy)) {
            case 0: {
                cachePolicy = new LauncherLibrary();
                break;
            }
            case 1: {
                cachePolicy = new OnFirstPolicy(configuration.mTtl);
                break;
            }
            case 2: {
                cachePolicy = new AutoPolicy();
                break;
            }
            default:
                throw new UnsupportedOperationException(
                        WeblabUpdatePolicyNames.updatePolicyName(updatePolicy) +
                            " is not supported");
        }
        cachePolicy.setListener(listener);
        // Without an ICacheConfiguration the client uses type 1: lazy storage, with a plain file
        // storage in the same directory as its failsafe.
        int repositoryType = 1;
        if (configuration instanceof ICacheConfiguration) {
            repositoryType = ((ICacheConfiguration) configuration).getRepositoryType();
        }
        String flatFileName = configuration.mDirectory;
        String identifier = attributes.mIdentifier;
        // A directory can only be used by one repository
        if (RepositoryFactory.sFolder.contains(flatFileName)) {
            throw new RuntimeException(String.format("The %s it is in use by another repository", flatFileName));
        }
        Repository repository;
        switch (UnboxedEnums.ordinal(repositoryType)) {
            // Type 0 sets no failsafe repository, so a failed restore surfaces as an exception and
            // the constructor falls back to default treatments.
            case 0:
                RepositoryFactory.sFolder.add(flatFileName);
                repository = new Repository(cachePolicy, new FileStorage(flatFileName, identifier));
                break;
            case 1:
                RepositoryFactory.sFolder.add(flatFileName);
                repository = new Repository(cachePolicy, new LazyStorage(flatFileName, identifier));
                // Both repositories share the cache policy and directory; this failsafe is what
                // loadCacheFromRepository switches to after a failed restore.
                repository.mFailsafeRepository = new Repository(cachePolicy, new FileStorage(flatFileName, identifier));
                break;
            case 2:
                RepositoryFactory.sFolder.add(flatFileName);
                repository = new Repository(cachePolicy, new FlatBufferStorage(flatFileName, identifier));
                // Type 2 falls back to a second flat-buffer reader of the same directory rather
                // than to a plain file storage.
                repository.mFailsafeRepository = new Repository(cachePolicy,
                        new FlatBufferStorage(flatFileName, identifier));
                break;
            default:
                throw new RuntimeException(String.format("The %s is not supported",
                        UnboxedEnumHelpers.repositoryTypeName(repositoryType)));
        }
        mRepository = repository;
        ITriggerRequestListener serviceOperationListener = new ServiceListener();
        ServiceProxy proxy = new ServiceProxy(serviceOperationListener, attributes, configuration);
        // Every service request made by updateImpl goes through this rate limiter wrapping the
        // proxy.
        mProxy = new RequestsRateLimiter(proxy);

        final int refreshPolicy;
        // The refresh policy is also read from getRepositoryType. Repository type 2 therefore
        // selects the refreshRepository branch that clears and sets metadata without seeding
        // default treatments.
        if (configuration instanceof ICacheConfiguration) {
            refreshPolicy = ((ICacheConfiguration) configuration).getRepositoryType();
        } else {
            refreshPolicy = 1;
        }
        final long startTime = System.currentTimeMillis();
        // A restore is attempted only when the cache file exists; otherwise the repository is
        // seeded straight from the attributes.
        final boolean haveCache = ((FileStorage) ((Repository) mRepository).mStorage).mFile.exists();
        final boolean backInTime = configuration.mCleanUpAtInit;
        if (haveCache) {
            try {
                loadCacheFromRepository(0);
                SessionInfo oldSessionInfo = ((Repository) mRepository).mSessionInfo;
                // Example: cached session S1 and new session S2 give populateFromMemory false.
                // Cached assignments are then discarded and the repository is cleared whatever the
                // second flag is.
                if (!mSessionInfo.equals(oldSessionInfo)) {
                    // This means we cannot have all the metadata from the cache.
                    refreshRepository(false, configuration.mUpdateAtInit, refreshPolicy);
                } else {
                    // Same session: populateFromMemory lets cached assignments carry over, and the
                    // clean-up-at-init setting decides whether the repository is cleared first.
                    refreshRepository(true, backInTime, refreshPolicy);
                }
            } catch (MobileWeblabException e) {
                // A failed restore, including a failed restore of the failsafe, is handled the
                // same way as having no cache.
                refreshRepository(false, backInTime, refreshPolicy);
            }

        } else {
            refreshRepository(false, backInTime, refreshPolicy);
        }

        if (configuration.mUpdateAtInit) {
            // Runs after seeding, so the first network update merges into an initialized
            // repository.
            updateAsync();
        }
    }


    /**
     * Example: called with 0, restore fails and a failsafe exists, so mRepository becomes the
     * failsafe and the call repeats with 1. If that fails and the failsafe has its own failsafe,
     * the call with 2 throws at once. Restore therefore runs at most twice, and the swap stays in
     * effect even when the failsafe also fails.
     */
    public final void loadCacheFromRepository(final int retries) throws MobileWeblabException {
        if (retries > 1) {
            throw new MobileWeblabException("Retried too many times in repository");
        }
        final long loadTime = System.currentTimeMillis();
        try {
            ((Repository) mRepository).restore();
        } catch (MobileWeblabException exception) {
            IRepository failSafe = ((Repository) mRepository).mFailsafeRepository;
            if (failSafe != null) {
                mRepository = failSafe;
                loadCacheFromRepository(retries + 1);
            } else {
                throw new MobileWeblabException(exception);
            }
        }
    }

    /**
     * Merges a service response only when it belongs to the current session. The session check and
     * the merge share one write-lock hold, so no other lock holder runs between them.
     */
    public final void pushAll(@NonNull final SessionInfo sessionInfo, @NonNull final CustomerInfo customerInfo, @NonNull final Map<String, TreatmentAssignment> treatmentAssignments) throws MobileWeblabException {
        boolean hadStuff = false;
        mReadWriteLock.writeLock().lock();
        try {
            hadStuff = mSessionInfo.equals(sessionInfo);
            if (hadStuff) {
                ((Repository) mRepository).pushAll(treatmentAssignments, customerInfo);
            }
        } finally {
            mReadWriteLock.writeLock().unlock();
        }
        // Saving runs after the write lock is released, under the read lock, so it can overlap
        // other readers but not another merge.
        if (hadStuff) {
            mReadWriteLock.readLock().lock();
            try {
                ((Repository) mRepository).save();
            } finally {
                mReadWriteLock.readLock().unlock();
            }
        }
    }

    /**
     * Seeds the repository with one assignment per weblab in the client attributes. With
     * populateFromMemory, a cached assignment is reused and its keep-in-cache time set to now;
     * otherwise a default unlocked assignment is built whose treatment is the attribute's value.
     */
    public final void refreshRepository(final boolean populateFromMemory, final boolean backInTime) {
        final Map<String, TreatmentAssignment> toBePushedIntoTheRepository = new HashMap<>();
        final MobileWeblabClientAttributes clientAttributes = (MobileWeblabClientAttributes) mClientAttributes;
        for (final Map.Entry<String, String> entry : clientAttributes.getWeblabs().entrySet()) {
            TreatmentAssignment treatmentAssignment;
            if (((Repository) mRepository).mTreatments.containsKey(entry.getKey()) && populateFromMemory) {
                treatmentAssignment = ((Repository) mRepository).getTreatmentAssignment(entry.getKey());
                treatmentAssignment.mKeepInCacheDateInMillis = Calendar.getInstance().getTimeInMillis();
                toBePushedIntoTheRepository.put(entry.getKey(), treatmentAssignment);
            } else {
                treatmentAssignment = new TreatmentAssignment(entry.getKey(), entry.getValue(),
                        "com.amazon.weblab.mobile.version.Default", 0L, 0L, false, System.currentTimeMillis());
                treatmentAssignment.mLocked = false;
                toBePushedIntoTheRepository.put(entry.getKey(), treatmentAssignment);
            }
        }
        // The map is built before clearing so cached assignments can still be read. Clearing
        // happens when backInTime is set or populateFromMemory is not; e.g. (true, false) keeps
        // the cache and only overwrites the listed weblabs.
        if (backInTime) {
            ((Repository) mRepository).clear();
        } else if (!populateFromMemory) {
            ((Repository) mRepository).clear();
        }
        // Set up the attributes in the repository
        if (mSessionInfo == null) {
            throw new IllegalArgumentException("info can't be null");
        }
        ((Repository) mRepository).mSessionInfo = mSessionInfo;
        final String appVersion = clientAttributes.mAppVersion;
        if (appVersion == null || appVersion.isEmpty()) {
            throw new IllegalArgumentException("applicationVersion can't be null nor empty");
        }
        ((Repository) mRepository).mApplicationVersion = appVersion;
        ((Repository) mRepository).pushAll(toBePushedIntoTheRepository, mCustomerInfo);
    }

    public final void refreshRepository(final boolean populateFromMemory, final boolean backInTime,
                                   final int refreshPolicy) {
        // Policies 2 and 3 only reset the repository's session and version, leaving treatments to
        // the cache or a later update; every other value seeds from the attributes.
        switch (refreshPolicy) {
            case 2:
            case 3: {
                if (backInTime || !populateFromMemory) {
                    ((Repository) mRepository).clear();
                }
                // Set up the attributes in the repository
                if (mSessionInfo == null) {
                    throw new IllegalArgumentException("info can't be null");
                }
                ((Repository) mRepository).mSessionInfo = mSessionInfo;
                final String appVersion = ((MobileWeblabClientAttributes) mClientAttributes).mAppVersion;
                if (appVersion == null || appVersion.isEmpty()) {
                    throw new IllegalArgumentException("applicationVersion can't be null nor empty");
                }
                ((Repository) mRepository).mApplicationVersion = appVersion;
                break;
            }
            default:
                refreshRepository(populateFromMemory, backInTime);
                break;
        }
    }

    /**
     * Synchronized so two callers can't both find no task in flight and submit twice; a call
     * during a running update returns without queuing another.
     */
    public final synchronized void updateAsync() {
        if (mUpdateTask != null && !mUpdateTask.isDone()) {
            if (AnimationUtils.isUnderTest()) {
                AnimationUtils.logDebugForAutomation(String
                        .format(Locale.US, "updateAsync:already in flight - parameters: directedId=%s, sessionId=%s,"
                                        + " marketplaceId=%s ", mCustomerInfo.mDirectedId,
                                mSessionInfo.mSessionId, mSessionInfo.mMarketplaceId));
            }
            return;
        }
        if (AnimationUtils.isUnderTest()) {
            AnimationUtils.logDebugForAutomation(String
                    .format(Locale.US, "updateAsync:enqueued - parameters: directedId=%s, sessionId=%s, "
                                    + "marketplaceId=%s ", mCustomerInfo.mDirectedId,
                            mSessionInfo.mSessionId, mSessionInfo.mMarketplaceId));
        }
        // The callable returns true only when updateImpl completes; an exception from it ends the
        // task instead.
        mUpdateTask = mExecutor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                updateImpl();
                return true;
            }
        });
    }

    // We implement this as blocking, and then updateAsync runs in a Thread
    public final void updateImpl() throws MobileWeblabException {
        if (AnimationUtils.isUnderTest()) {
            AnimationUtils.logDebugForAutomation(String
                    .format(Locale.US, "updateImpl:start - parameters: directedId=%s, sessionId=%s, marketplaceId=%s ",
                            mCustomerInfo.mDirectedId, mSessionInfo.mSessionId, mSessionInfo.mMarketplaceId));
        }
        SessionInfo currentSessionInfo;
        // The session is read once under the read lock; that snapshot is sent with every request
        // and compared again in pushAll.
        mReadWriteLock.readLock().lock();
        currentSessionInfo = mSessionInfo;
        mReadWriteLock.readLock().unlock();
        Set<String> weblabs = new HashSet<>();
        int expected, actual;
        // Repeats when the number of weblabs changed while a request was in flight. For example, 5
        // before and 6 after triggers another round covering all 6, but a change that keeps the
        // count equal does not.
        do {
            expected = ((MobileWeblabClientAttributes) mClientAttributes).getWeblabs().size();
            CustomerInfo customerInfo = new CustomerInfo(mCustomerInfo.mDirectedId);
            // So, in this time window, a weblab can get something else
            weblabs =
                    ((MobileWeblabClientAttributes) mClientAttributes).getWeblabs().keySet();
            // Assignments fetched for a session that changed meanwhile are dropped in pushAll
            // without an error.
            pushAll(currentSessionInfo, customerInfo,
                    mProxy.getTreatmentAssignments(currentSessionInfo, customerInfo, weblabs).mTreatmentAssignments);
            actual = ((MobileWeblabClientAttributes) mClientAttributes).getWeblabs().size();
        } while (expected != actual);
        if (AnimationUtils.isUnderTest()) {
            AnimationUtils.logDebugForAutomation("updateImpl:end");
        }
    }

    /**
     * Handed to the cache policy as its listener; it declares no members of its own.
     */
    public final class CacheListener implements ICacheRefresher {

    }

    /**
     * Handed to the service proxy as its listener; it declares no members of its own.
     */
    public final class ServiceListener implements ITriggerRequestListener {

    }
}
