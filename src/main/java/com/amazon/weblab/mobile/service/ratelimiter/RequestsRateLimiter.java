/*
 * Wraps a service proxy so that each treatment lookup and trigger call first asks the currently
 * selected policy whether it may go out, then records the call's outcome and reselects the policy.
 * Get-treatment and record-trigger calls use separate RecordLimiter instances, each with its own
 * history and current policy. Both lists hold the same backoff and throttle policy objects, so
 * their state, such as the backoff wait period, is shared between the two call types. A rejected
 * request throws before the proxy is called and adds no history entry.
 */
package com.amazon.weblab.mobile.service.ratelimiter;

import android.os.SystemClock;
import android.util.Log;

import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;
import com.amazon.weblab.mobile.service.IServiceProxy;
import com.amazon.weblab.mobile.service.InternalServerErrorException;
import com.amazon.weblab.mobile.service.MobileWeblabGetTreatmentAssignmentResponse;
import com.amazon.weblab.mobile.service.ServiceProxy;
import com.amazon.weblab.mobile.service.ThrottledServiceCallException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Set;

/**
 * This rate limiter rejects service calls that are sent too fast after failures.
 * Policies, applied on both get treatment and record trigger calls:
 * <p>
 * Policy 1: after an internal server error, requests are rejected for an exponentially
 * growing wait period plus jitter, see {@link ExponentialBackoffRequestRatePolicy}.
 * <p>
 * Policy 2: after a throttled response, requests are rejected for a cool down period
 * of 60 minutes plus jitter of up to 59 minutes, see {@link ThrottledRequestRatePolicy}.
 */
public final class RequestsRateLimiter implements IServiceProxy
{
    public final IServiceProxy mServiceProxy;
    public final RecordLimiter<MobileWeblabGetTreatmentAssignmentResponse> recordLimiterGA;
    public final RecordLimiter<MobileWeblabTriggerResult> recordLimiterRT;

    /**
     * Creates the rate limiter
     *
     * @param service
     *            service proxy used to fulfill requests that were not rejected
     */
    public RequestsRateLimiter(final ServiceProxy service)
    {
        // Order matters: updateRateLimitPolicy picks the first applicable policy, so backoff is
        // tried before throttling, and RecordLimiter appends an allow-all policy last as the
        // fallback.
        final ArrayList<RequestRatePolicy> policies = new ArrayList<RequestRatePolicy>(2);
        policies.add(new ExponentialBackoffRequestRatePolicy());
        policies.add(new ThrottledRequestRatePolicy());
        mServiceProxy = service;
        recordLimiterGA = new RecordLimiter<MobileWeblabGetTreatmentAssignmentResponse>(policies);
        recordLimiterRT = new RecordLimiter<MobileWeblabTriggerResult>(policies);

    }

    /**
     * Throws IllegalArgumentException for the first null argument found, before any policy is
     * consulted or history changed.
     */
    public static void validateParams(final SessionInfo session, final CustomerInfo customer, final Collection weblabs)
    {
        if (session == null)
        {
            throw new IllegalArgumentException("Session can't be null");
        }
        if (customer == null)
        {
            throw new IllegalArgumentException("Customer can't be null");
        }
        if (weblabs == null)
        {
            throw new IllegalArgumentException("Weblab list can't be null");
        }
    }

    /**
     * Checks whether we are not sending request too fast, and if we are,
     * rejects the request, otherwise passes through the call to {@link #mServiceProxy}
     * and returns its response
     */
    @Override
    public final MobileWeblabGetTreatmentAssignmentResponse getTreatmentAssignments(final SessionInfo sessionInfo,
            final CustomerInfo customerInfo, final Collection<String> weblabs) throws MobileWeblabException
    {
        validateParams(sessionInfo, customerInfo, weblabs);

        // The anonymous Operation defers the real proxy call so RecordLimiter runs it only after
        // the policy check passes.
        return recordLimiterGA.checkAndSendRequest(new Operation<MobileWeblabGetTreatmentAssignmentResponse>()
        {
            @Override
            public MobileWeblabGetTreatmentAssignmentResponse enact() throws MobileWeblabException
            {
                return mServiceProxy.getTreatmentAssignments(sessionInfo, customerInfo, weblabs);
            }
        }, sessionInfo, customerInfo,weblabs);
    }

    /**
     * Checks whether we are not sending request too fast, and if we are,
     * rejects the request, otherwise passes through the call to {@link #mServiceProxy}
     * and returns its response
     */
    @Override
    public final MobileWeblabTriggerResult recordTrigger(final CustomerInfo customerInfo, final SessionInfo sessionInfo, final TreatmentAssignment treatmentAssignment)
            throws MobileWeblabException
    {
        final Set<String> weblab = Collections.singleton(treatmentAssignment.mWeblab);
        validateParams(sessionInfo, customerInfo, Collections.singleton(treatmentAssignment.mWeblab));
        return recordLimiterRT.checkAndSendRequest(new Operation<MobileWeblabTriggerResult>()
        {
            @Override
            public MobileWeblabTriggerResult enact() throws MobileWeblabException
            {
                return mServiceProxy.recordTrigger(customerInfo, sessionInfo, treatmentAssignment);
            }
        }, sessionInfo, customerInfo, weblab);
    }

    /**
     * Deferred service call handed to RecordLimiter; the exceptions enact throws decide the status
     * recorded for the call.
     */
    public interface Operation<T> {
        public T enact() throws MobileWeblabException;
    }

    /**
     * Holds one call type's policy list, its current policy and a history sized to the largest
     * requirement among its policies.
     */
    public static final class RecordLimiter<T>
    {
        public final ArrayList mRequestRatePolicies = new ArrayList();
        public RequestRatePolicy mCurrentPolicy;
        // history of past service calls
        public RequestHistory mGetTreatmentAssignmentHistoryEntries;

        public RecordLimiter(final ArrayList<RequestRatePolicy> policies)
        {
            mRequestRatePolicies.addAll(policies);
            // A fresh allow-all instance per limiter is added last and made current, so the first
            // request always passes and its outcome seeds the history.
            final AllowAllRequestRatePolicy allowAllRequestRatePolicy = new AllowAllRequestRatePolicy();
            mRequestRatePolicies.add(allowAllRequestRatePolicy);
            mCurrentPolicy = allowAllRequestRatePolicy;

            // With the default policies the requirements are 1, 1 and 0, so the history keeps only
            // the newest entry.
            int maxHistoryRequired = 0;
            for (final RequestRatePolicy policy : (ArrayList<RequestRatePolicy>) mRequestRatePolicies)
            {
                maxHistoryRequired = Math.max(maxHistoryRequired, policy.historySizeRequired());
            }

            mGetTreatmentAssignmentHistoryEntries = new RequestHistory(maxHistoryRequired);
        }

        public final T checkAndSendRequest(final Operation<T> internalOperation, final SessionInfo sessionInfo,final CustomerInfo customerInfo, final Collection<String> weblab)
                throws MobileWeblabException
        {
            int serviceCallStatus;
            synchronized (this) //the current policy decides under lock whether the request may go out
            {
                // The backoff and throttle policies read the last history entry without checking
                // for emptiness; they only become current in updateRateLimitPolicy after it has
                // added an entry, so the history is non-empty when they are asked.
                if (mCurrentPolicy != null && !mCurrentPolicy.allowRequest(mGetTreatmentAssignmentHistoryEntries))
                {
                    Log.d("MWAC", mCurrentPolicy.getClass().getSimpleName() + " rejected the request");
                    throw new MobileWeblabException(mCurrentPolicy.getClass().getSimpleName() + " rejected the request");
                }
                // Only a restrictive policy's approval is logged; allow-all passes are silent.
                if(mCurrentPolicy != null && !(mCurrentPolicy.getClass() == AllowAllRequestRatePolicy.class))
                {
                    Log.d("MWAC", mCurrentPolicy.getClass().getSimpleName() + " allowed the request");
                }

                // 2: failed for any other reason
                serviceCallStatus = 2;
            }

            // The proxy call runs outside the lock, so concurrent requests can all be approved
            // against the same history before any outcome is recorded. The status is preset to 2
            // so that any exception other than the two caught below is recorded as a generic
            // failure.
            try
            {
                final T result = internalOperation.enact();
                // 1: success
                serviceCallStatus = 1;
                return result;
            }
            catch (final ThrottledServiceCallException tsce)
            {
                // 3: throttled
                serviceCallStatus = 3;
                throw tsce;
            }
            catch (final InternalServerErrorException isee)
            {
                // 4: internal server error
                serviceCallStatus = 4;
                throw isee;
            }
            finally
            {
                // Runs on success and on every failure, so each approved call adds exactly one
                // history entry.
                updateRateLimitPolicy(sessionInfo, customerInfo, weblab, serviceCallStatus);
            }
        }

        /**
         * Synchronized on the same limiter as the approval check, so history and current policy
         * change together.
         */
        public final synchronized void updateRateLimitPolicy(final SessionInfo sessionInfo,
                final CustomerInfo customerInfo, final Collection weblabs, final int serviceCallStatus)
        {
            final RequestHistory serviceCallHistoryEntryies = mGetTreatmentAssignmentHistoryEntries;
            final RequestEntry requestEntry = new RequestEntry(sessionInfo, customerInfo, weblabs, serviceCallStatus,
                    SystemClock.elapsedRealtime());
            final LinkedList<RequestEntry> queue = serviceCallHistoryEntryies.mEntries;
            // Example with max size 1: the queue holds [old], adding gives [old, new], size 2
            // exceeds 1, so old is removed and [new] remains; dropping one element suffices
            // because entries arrive one at a time.
            queue.addLast(requestEntry);
            if (queue.size() > serviceCallHistoryEntryies.mMaxSize)
            {
                queue.removeFirst();
            }

            // Scans in list order and stops at the first match; allow-all always matches, so a
            // policy is always chosen. The scan has side effects: the backoff policy resets its
            // wait period to 2 seconds whenever the last status is not 4, so a success or a
            // throttle ends a backoff sequence.
            for (final RequestRatePolicy policy : (ArrayList<RequestRatePolicy>) mRequestRatePolicies)
            {
                if (policy.isPolicyApplicable(mGetTreatmentAssignmentHistoryEntries))
                {
                    mCurrentPolicy = policy;
                    Log.d("MWAC", mCurrentPolicy.getClass().getSimpleName() + " policy was applied");
                    break;
                }
            }
        }
    }

    /**
     * Fallback policy that never rejects, needs no history and applies to any history, so any scan
     * that reaches it ends there.
     */
    public static final class AllowAllRequestRatePolicy implements RequestRatePolicy
    {
        public AllowAllRequestRatePolicy()
        {
        }

        @Override
        public final boolean allowRequest(final RequestHistory events)
        {
            return true;
        }

        @Override
        public final int historySizeRequired()
        {
            return 0;
        }

        @Override
        public final boolean isPolicyApplicable(final RequestHistory events)
        {
            return true;
        }
    }
}
