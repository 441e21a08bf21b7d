/*
 * Answers every policy request at once, on the caller's thread, with null, logging that the
 * Naatyam dependencies are missing.
 */
package com.amazon.tv.settings.v2.profile;

import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;

/**
 * Fallback implementation of {@link DeviceProfile} used when Naatyam is unavailable.
 * Always reports no value.
 */
public final class NoNaatyamAvailableDeviceProfile implements DeviceProfile {
    public static final String TAG = Utils.getSafeTag(NoNaatyamAvailableDeviceProfile.class.getSimpleName());
    @Override
    public void getPolicyValue(PolicyValueCallback policyValueCallback) {
        SLog.i(TAG, "Unable to read policy because Naatyam dependencies are unavailable.");
        // Synchronous, unlike the executor-based profile, so callers cannot assume the callback
        // arrives after getPolicyValue returns.
        policyValueCallback.onFetchCompleted(null);
    }
}
