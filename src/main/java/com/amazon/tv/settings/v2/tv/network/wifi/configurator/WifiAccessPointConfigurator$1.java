package com.amazon.tv.settings.v2.tv.network.wifi.configurator;

/**
 * Callback handed to the Wifi Locker flow; it only keeps a reference to the configurator whose
 * submission was interrupted.
 */
public final class WifiAccessPointConfigurator$1 implements AbstractWifiConfigurator.ConfiguratorSubmitListenerCallback {
    public final WifiAccessPointConfigurator this$0;

    public WifiAccessPointConfigurator$1(final WifiAccessPointConfigurator this$0) {
        this.this$0 = this$0;
    }
}
