/*
 * Looks up the unsupportedFeatures policy value on an executor. getPolicyValue wraps the callback
 * in a GetPolicyValueRunnable and queues it, and the runnable queries the wrapped Naatyam
 * instance. Every path, including thrown errors, ends in one callback call, which carries null
 * when the device is not partner managed, has no policy, or the lookup fails. The callback runs on
 * the executor's thread, not the caller's.
 */
package com.amazon.tv.settings.v2.profile;

import com.amazon.naatyam.Naatyam;
import com.amazon.naatyam.PartnerManagementPolicyException;
import com.amazon.naatyam.Policy;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/** Provides access to Naatyam to pull the device's policy attributes. */
public final class NaatyamDeviceProfile implements DeviceProfile {
    public static final String TAG = Utils.getSafeTag(NaatyamDeviceProfile.class.getSimpleName());

    public final NaatyamWrapper mNaatyamWrapper;
    /**
     * Kept as a plain Executor even though an ExecutorService is passed in; only execute is used,
     * and nothing in this class shuts the service down.
     */
    public final Executor mExecutor;

    public NaatyamDeviceProfile(NaatyamWrapper naatyamWrapper,
            ExecutorService executorService) {
        mNaatyamWrapper = naatyamWrapper;
        mExecutor = executorService;
    }

    @Override
    public void getPolicyValue(PolicyValueCallback policyValueCallback) {
        final GetPolicyValueRunnable getPolicyValueRunnable =
                new GetPolicyValueRunnable(policyValueCallback);
        SLog.i(TAG, "Fetching policy key: " + getPolicyValueRunnable.mPolicyKey);
        mExecutor.execute(getPolicyValueRunnable);
    }

    public final class GetPolicyValueRunnable implements Runnable {
        public final PolicyValueCallback mPolicyValueCallback;
        /**
         * The one key every runnable reads, whatever the caller.
         */
        public final String mPolicyKey = "unsupportedFeatures";

        public GetPolicyValueRunnable(PolicyValueCallback policyValueCallback) {
            mPolicyValueCallback = policyValueCallback;
        }

        @Override
        public void run() {
            String value = null;
            final PolicyValueCallback policyValueCallback = this.mPolicyValueCallback;
            final String policyKey = this.mPolicyKey;
            try {
                value = fetchPolicyValue();
                SLog.i(TAG, "Fetch completed for key: " + policyKey);
            } catch (Throwable e) {
                value = null;
                SLog.wtf(TAG, "Unable to fetch policy because of an error.", e);
            } finally {
                // In finally so the callback fires on success and failure alike.
                policyValueCallback.onFetchCompleted(value);
            }
        }

        public String fetchPolicyValue() {
            String value = null;
            final Naatyam naatyam = mNaatyamWrapper.mNaatyam;
            if (naatyam.isPartnerManagedDevice()) {
                final Policy policy;
                try {
                    policy = naatyam.getPolicy();
                } catch (PartnerManagementPolicyException e) {
                    SLog.e(TAG, "Unable to fetch value due to an error in getting policy from Naatyam", e);
                    // Policy errors are handled here and return null, so run logs them at error
                    // level instead of through wtf.
                    return null;
                }

                if (policy != null) {
                    // The cast means a non-string entry throws ClassCastException, which run turns
                    // into a null result.
                    value = (String) policy.getKeyValues().get(mPolicyKey);
                } else {
                    SLog.i(TAG, "No policy associated with our package.");
                }
            } else {
                SLog.i(TAG, "Not a partner managed device.");
            }

            return value;
        }
    }
}
