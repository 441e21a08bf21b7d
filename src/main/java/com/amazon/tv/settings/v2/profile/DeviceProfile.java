/*
 * Declares an asynchronous policy lookup whose result, or null on failure, reaches the caller
 * through a callback rather than a return value.
 */
package com.amazon.tv.settings.v2.profile;

/**
 * Use this interface to fetch device policy information.
 */
public interface DeviceProfile {

    /**
     * Provides access to the value or null if anything failed during the fetch operation.
     */
    interface PolicyValueCallback {
        void onFetchCompleted(String value);
    }

    /**
     * Fetch a value from device policy. Result is propagated by the provided callback.
     */
    void getPolicyValue(PolicyValueCallback policyValueCallback);
}
