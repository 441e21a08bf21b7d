/*
 * Logs the outcome of a device deregistration started after a child device type change. Both
 * callback methods only write one log line under the same tag, ignore the bundle they receive and
 * pass nothing further on.
 */
package com.amazon.identity.auth.accounts;

import android.os.Bundle;

import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.auth.device.api.Callback;

public final class DeregisterCallback implements Callback {
    public DeregisterCallback() {
    }

    @Override // com.amazon.identity.auth.device.api.Callback
    public void onSuccess(Bundle bundle) {
        Logger.info("CentralAccountManagerCommunication", "Device was deregistered due to the child device type change.");
    }

    @Override // com.amazon.identity.auth.device.api.Callback
    public void onError(Bundle bundle) {
        Logger.error("CentralAccountManagerCommunication", "Failed to deregister the device after detecting child device type change.");
    }
}
