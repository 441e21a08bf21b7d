package com.amazon.tv.settings.v2.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.amazon.tv.settings.v2.tv.network.wifi.WifiNetworkDelegate;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;

import java.util.List;
import java.util.Optional;

/** Helpers around {@link WifiManager}. */
public final class WifiUtils {
    public static final String TAG = Utils.getSafeTag("WifiUtils");

    public final WifiManager mWifiManager;

    public WifiUtils(WifiManager wifiManager) {
        mWifiManager = wifiManager;
    }

    /** Forget the network based on network id. */
    public static void forgetNetworkWithId(Context context, int networkIdToForget) {
        // On newer builds the delegate is used, otherwise the system library implementation is
        // used, with no completion callback.
        if (Utils.isBuildVersion34orLater()) {
            WifiNetworkDelegate.getInstance(context).forgetNetwork(networkIdToForget);
        } else {
            FireTvSysappsLibFactory.getInstance("defaultImpl")
                    .createWifiSettings(context)
                    .forgetNetwork(networkIdToForget, /* callback= */ null);
        }
    }

    public final int findNetworkIdForSSID(String ssid) {
        List<WifiConfiguration> configuredNetworks = mWifiManager.getConfiguredNetworks();
        for (WifiConfiguration config : configuredNetworks) {
            // Quotes are stripped only when the configured SSID is wrapped in them.
            // Returns -1 when no network matches, and getConfiguredNetworks must not return null.
            String configSsid = com.amazon.tv.settings.v2.Utils.removeDoubleQuotes(config.SSID);
            if (configSsid.equals(ssid)) {
                return config.networkId;
            }
        }
        return -1;
    }

    /** Get the SSID string of the currently connected WiFi network. Will return empty if
     * currently not connected to any WiFi network. */
    public final Optional<String> getCurrentConnectedWifiSSID(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = connectivityManager.getActiveNetwork();
        if (network == null) {
            Log.i(TAG, "Device doesn't have a working network connection");
            return Optional.empty();
        }

        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
        boolean isWifi = capabilities != null && capabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_WIFI);
        if (!isWifi) {
            // Active network is not Wi-Fi.
            return Optional.empty();
        }

        // The result is quoted for UTF-8 SSIDs. "<unknown ssid>" means the SSID is unavailable,
        // and is reported as empty.
        String ssid = this.mWifiManager.getConnectionInfo().getSSID();
        if ("<unknown ssid>".equals(ssid)) {
            return Optional.empty();
        }
        // Strip the surrounding quotes, if present.
        return Optional.of(com.amazon.tv.settings.v2.Utils.removeDoubleQuotes(ssid));
    }
}
