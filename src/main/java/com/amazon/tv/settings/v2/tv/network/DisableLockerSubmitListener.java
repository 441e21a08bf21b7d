/*
 * Confirmation handler that starts disabling the credential locker asynchronously, then lets the
 * pending Wi-Fi configurator form submission continue.
 */
package com.amazon.tv.settings.v2.tv.network;

import android.content.DialogInterface;

import com.amazon.tv.settings.v2.tv.network.wifi.configurator.AbstractWifiConfigurator;
import com.amazon.tv.settings.v2.util.CredentialLockerUtility;

final class DisableLockerSubmitListener implements DialogInterface.OnClickListener {
    final NetworkActivity networkActivity;
    final AbstractWifiConfigurator.ConfiguratorSubmitListenerCallback callback;

    DisableLockerSubmitListener(NetworkActivity networkActivity,
            AbstractWifiConfigurator.ConfiguratorSubmitListenerCallback callback) {
        this.networkActivity = networkActivity;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        CredentialLockerUtility.disableCredentialLockerAsync(networkActivity.getApplicationContext());
        // Called right after starting the async disable, so submission does not wait for it to
        // finish.
        callback.proceedFormSubmission();
    }
}
