/*
 * Stand-in for the AWS remote configuration SDK (com.amazonaws.mobileconnectors.remoteconfiguration):
 * the outcome of a sync.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration;

import com.amazonaws.mobileconnectors.remoteconfiguration.internal.ConfigurationImpl;

public interface ConfigurationSyncCallback {
    void onConfigurationModified(ConfigurationImpl configuration);

    void onConfigurationUnmodified(ConfigurationImpl configuration);

    void onThrottle(long waitPeriodMillis);

    void onFailure(Exception exception);
}
