/*
 * Confirmation handler that starts enabling the credential locker asynchronously, then lets the
 * pending Wi-Fi configurator form submission continue.
 */
package com.amazon.tv.settings.v2.tv.network;

import android.content.DialogInterface;

import com.amazon.tv.settings.v2.tv.network.wifi.configurator.AbstractWifiConfigurator;
import com.amazon.tv.settings.v2.util.CredentialLockerUtility;

final class EnableLockerSubmitListener implements DialogInterface.OnClickListener {
    final NetworkActivity networkActivity;
    final AbstractWifiConfigurator.ConfiguratorSubmitListenerCallback callback;

    EnableLockerSubmitListener(NetworkActivity networkActivity,
            AbstractWifiConfigurator.ConfiguratorSubmitListenerCallback callback) {
        this.networkActivity = networkActivity;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        CredentialLockerUtility.enableCredentialLockerAsync(networkActivity.getApplicationContext());
        // Called right after starting the async enable, so submission does not wait for it to
        // finish.
        callback.proceedFormSubmission();
    }
}
