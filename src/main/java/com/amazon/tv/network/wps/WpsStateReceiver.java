/*
 * Listens for Wi-Fi network state broadcasts and, when the device reports CONNECTED while its
 * WpsHelper is at WPS_COMPLETED, moves the helper to WPS_INTERNET_CONNECTED with the current SSID.
 */
package com.amazon.tv.network.wps;

import static com.amazon.tv.network.wps.WpsHelper.WPS_COMPLETED;
import static com.amazon.tv.network.wps.WpsHelper.WPS_CONNECTED;
import static com.amazon.tv.network.wps.WpsHelper.WPS_INTERNET_CONNECTED;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Timer;

public final class WpsStateReceiver extends BroadcastReceiver {
    public final WpsHelper wpsHelper;

    public WpsStateReceiver(WpsHelper wpsHelper) {
        super();
        this.wpsHelper = wpsHelper;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if ((WifiManager.NETWORK_STATE_CHANGED_ACTION).equals(intent.getAction())) {
            NetworkInfo netInfo =
                    (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Both conditions must hold, so a connection seen before WPS completes, or after the
            // helper has moved past WPS_COMPLETED, changes nothing.
            if (netInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED
                    && wpsHelper.mState == WPS_COMPLETED) {
                WifiInfo wifiInfo = wpsHelper.mWifiManager.getConnectionInfo();
                if (wifiInfo != null) {
                    // Cancelling and clearing the timer first keeps the 60-second task from
                    // reporting WPS_TIMEOUT afterwards.
                    if (wpsHelper.mTimer != null) {
                        WpsHelper timerReceiver = wpsHelper;
                        Timer timer = timerReceiver.mTimer;
                        timer.cancel();
                        timerReceiver.mTimer = null;
                    }
                    WpsHelper connectedReceiver = wpsHelper;
                    // Passed on exactly as WifiManager returns it.
                    String connectedToSsid = wifiInfo.getSSID();
                    connectedReceiver
                            .updateState(WPS_INTERNET_CONNECTED, WPS_CONNECTED, connectedToSsid);
                }
            }
        }
    }
}
