/*
 * Wraps a device deregistration as a Runnable so it can be scheduled. run deregisters through the
 * stored central account manager communication with the stored metrics context and a callback that
 * only logs the outcome.
 */
package com.amazon.identity.auth.accounts;

import com.amazon.identity.auth.device.MetricsContext;

public final class DeregisterTask implements Runnable {
    public final MetricsContext mAuthContext;
    public final CentralAccountManagerCommunication mCentralAccountManagerCommunication;

    public DeregisterTask(CentralAccountManagerCommunication centralAccountManagerCommunication, MetricsContext metricsContext) {
        this.mCentralAccountManagerCommunication = centralAccountManagerCommunication;
        this.mAuthContext = metricsContext;
    }

    @Override
    public void run() {
        this.mCentralAccountManagerCommunication.deregisterDevice(null, new DeregisterCallback(), this.mAuthContext);
    }
}
