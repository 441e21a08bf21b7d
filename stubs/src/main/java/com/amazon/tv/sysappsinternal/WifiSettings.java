// Stand-in for com.amazon.tv.sysappsinternal.WifiSettings (platform sysapps library, absent here):
// connects to and forgets saved networks through WifiManager.
package com.amazon.tv.sysappsinternal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

@SuppressWarnings("deprecation")
public class WifiSettings {
    /** Told how a connect or forget request ended. */
    public interface WifiActionCallback {
        void onSuccess();

        void onFailure(int reason);
    }

    /** WifiManager.ActionListener failure reason: a generic error. */
    public static final int ERROR = 0;

    private final Context mContext;

    public WifiSettings(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private WifiManager wifi() {
        return (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    /** Adds (or updates) the network and connects to it. */
    public void connectToNetwork(WifiConfiguration config, WifiActionCallback callback) {
        WifiManager wm = wifi();
        if (wm == null || config == null) {
            report(callback, false);
            return;
        }
        int networkId = config.networkId != WifiConfiguration.INVALID_NETWORK_ID
                ? wm.updateNetwork(config) : wm.addNetwork(config);
        if (networkId == -1) {
            networkId = wm.addNetwork(config);
        }
        report(callback, networkId != -1 && wm.enableNetwork(networkId, true) && wm.reconnect());
    }

    /** Connects to a saved network. */
    public void connectToNetwork(int networkId, WifiActionCallback callback) {
        WifiManager wm = wifi();
        report(callback, wm != null && wm.enableNetwork(networkId, true) && wm.reconnect());
    }

    public void forgetNetwork(int networkId, WifiActionCallback callback) {
        WifiManager wm = wifi();
        report(callback, wm != null && wm.removeNetwork(networkId) && wm.saveConfiguration());
    }

    /** Link properties of the Wi-Fi network, or null when none is up. */
    public LinkProperties geWifiLinkProperties() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return cm.getLinkProperties(network);
            }
        }
        return null;
    }

    private static void report(WifiActionCallback callback, boolean ok) {
        if (callback == null) {
            return;
        }
        if (ok) {
            callback.onSuccess();
        } else {
            callback.onFailure(ERROR);
        }
    }
}
