package com.amazon.tv.settings.v2.tv.network.wifi.configurator;

import com.amazon.tv.settings.v2.util.CredentialLockerUtility;

/**
 * Callback handed to the Wifi Locker flow; it only keeps a reference to the configurator whose
 * submission was interrupted.
 */
public final class WifiAccessPointConfigurator$1 implements AbstractWifiConfigurator.ConfiguratorSubmitListenerCallback {
    public final WifiAccessPointConfigurator this$0;

    public WifiAccessPointConfigurator$1(final WifiAccessPointConfigurator this$0) {
        this.this$0 = this$0;
    }

    /**
     * A yes starts saving Wi-Fi passwords to the locker, a no turns it off; either way the held
     * submission goes on without waiting for the locker.
     */
    @Override
    public void onResult(final boolean accepted) {
        if (accepted) {
            CredentialLockerUtility.enableCredentialLockerAsync(this$0.mContext);
        } else {
            CredentialLockerUtility.disableCredentialLockerAsync(this$0.mContext);
        }
        proceedFormSubmission();
    }

    @Override
    public void proceedFormSubmission() {
        this$0.submitFormInternal();
    }
}
