package com.amazon.tv.settings.v2.tv.network.wifi.configurator;

import com.amazon.tv.settings.v2.util.CredentialLockerUtility;

/**
 * Callback handed to the Wifi Locker flow; it only keeps a reference to the configurator whose
 * submission was interrupted.
 */
public final class WifiLockerSubmitCallback implements AbstractWifiConfigurator.ConfiguratorSubmitListenerCallback {
    public final WifiAccessPointConfigurator configurator;

    public WifiLockerSubmitCallback(final WifiAccessPointConfigurator configurator) {
        this.configurator = configurator;
    }

    /**
     * A yes starts saving Wi-Fi passwords to the locker, a no turns it off; either way the held
     * submission goes on without waiting for the locker.
     */
    @Override
    public void onResult(final boolean accepted) {
        if (accepted) {
            CredentialLockerUtility.enableCredentialLockerAsync(configurator.mContext);
        } else {
            CredentialLockerUtility.disableCredentialLockerAsync(configurator.mContext);
        }
        proceedFormSubmission();
    }

    @Override
    public void proceedFormSubmission() {
        configurator.submitFormInternal();
    }
}
