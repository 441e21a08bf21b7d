package com.amazon.weblab.mobile;

import com.amazon.weblab.mobile.model.CustomerInfo;
import com.amazon.weblab.mobile.model.MobileWeblabTriggerResult;
import com.amazon.weblab.mobile.model.SessionInfo;
import com.amazon.weblab.mobile.model.TreatmentAssignment;
import com.amazon.weblab.mobile.service.IServiceProxy;
import com.amazon.weblab.mobile.service.ratelimiter.RequestsRateLimiter;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

/**
 * Class to be used by clients to get treatment and trigger specific Mobile Weblab experiments
 */
public final class WeblabBase implements IMobileWeblab {
    public final TreatmentAssignment mTreatment;
    public final SessionInfo mSessionInfo;
    public final CustomerInfo mCustomerInfo;
    public final ExecutorService mExecutor;
    public final IServiceProxy mProxy;

    /**
     * Callable class to record the trigger of the weblab
     */
    class AssignTreatmentAndTriggerCallable implements Callable<MobileWeblabTriggerResult> {
        /**
         * Records the trigger unless the treatment is locked locally or can't be triggered
         *
         * @return MobileWeblabTriggerResult indicating the result of the trigger
         */
        @Override
        public MobileWeblabTriggerResult call()
                throws Exception {
            MobileWeblabTriggerResult result;

            // A local lock takes precedence over canTrigger, and neither branch contacts the
            // service.
            if (mTreatment.isLocked()) {
                result = MobileWeblabTriggerResult.OVERRIDDEN_LOCALLY;
            } else if (!mTreatment.canTrigger()) {
                result = MobileWeblabTriggerResult.OVERRIDDEN;
            } else {
                // Only the directed id is copied into a fresh CustomerInfo for the trigger
                // request.
                final CustomerInfo customer = new CustomerInfo(mCustomerInfo.mDirectedId);
                result = mProxy.recordTrigger(customer, mSessionInfo, mTreatment);
            }

            return result;

        }
    }


    /**
     * Creates a weblab for the given treatment, session and customer
     *
     * @param treatment                 TreatmentAssignment holding the treatment assigned to the user
     * @param session                   SessionInfo holding information about the customer's session
     * @param customer                  CustomerInfo holding information about the customer
     * @param executor                  executor to submit the weblab operation for execution
     * @param proxy                     proxy used to record triggers
     * @param clientIdentifier          identifier of the client, must not be null nor empty
     */
    public WeblabBase(TreatmentAssignment treatment, SessionInfo session, CustomerInfo customer,
                  ExceptionLoggingThreadPoolExecutor executor, RequestsRateLimiter proxy, String clientIdentifier) {
        // The treatment is not null-checked, yet getTreatmentAndRecordTrigger dereferences it at
        // once.
        if (session == null) {
            throw new IllegalArgumentException("session can't be null");
        }
        if (customer == null) {
            throw new IllegalArgumentException("customer can't be null");
        }
        if (executor == null) {
            throw new IllegalArgumentException("executor can't be null");
        }
        // A shut-down executor would reject every later submit, so it is refused up front.
        if (executor.isShutdown()) {
            throw new IllegalArgumentException("executor can't be shut down");
        }
        if (proxy == null) {
            throw new IllegalArgumentException("proxy can't be null");
        }
        // The identifier is validated here but not stored in any field.
        if (clientIdentifier == null || clientIdentifier.isEmpty()) {
            throw new IllegalArgumentException("clientIdentifier can't be null nor empty");
        }

        mTreatment      = treatment;
        mSessionInfo    = session;
        mCustomerInfo   = customer;
        mExecutor       = executor;
        mProxy          = proxy;
    }

    @Override
    public MobileWeblabTreatmentAndTriggerResult getTreatmentAndRecordTrigger()
            throws RejectedExecutionException {
        // The treatment is read on the calling thread, while only the trigger recording runs on
        // the executor.
        String treatment = mTreatment.getTreatment();
        // The trigger is recorded asynchronously on the executor
        return new MobileWeblabTreatmentAndTriggerResult(treatment, mExecutor.submit(
                new AssignTreatmentAndTriggerCallable()));
    }
}
