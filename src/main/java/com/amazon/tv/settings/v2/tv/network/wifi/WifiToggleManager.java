package com.amazon.tv.settings.v2.tv.network.wifi;

import android.util.Log;

import com.amazon.tv.settings.v2.tv.network.NetworkActivity;
import com.amazon.tv.settings.v2.tv.network.NetworkHandler;
import com.amazon.tv.settings.v2.util.Utils;

public final class WifiToggleManager {
    public static final String TAG = Utils.getSafeTag(WifiToggleManager.class.getSimpleName());
    public final NetworkHandler mNetworkHandler;

    public WifiToggleManager(NetworkHandler networkHandler) {
        this.mNetworkHandler = networkHandler;
    }

    /**
     * Starts the handler and network listening before enabling Wi-Fi, so the state changes that
     * follow are observed.
     */
    public final void turnOn(NetworkActivity.WifiStateUpdateCallback callback) {
        NetworkHandler networkHandler = this.mNetworkHandler;
        networkHandler.start(true);
        networkHandler.startListeningToNetwork();
        // The views are refreshed only on success and only when a callback is given. On failure
        // nothing is rolled back, and the handler stays started.
        if (networkHandler.mWifiManager.setWifiEnabled(true)) {
            if (callback != null) {
                Log.i(NetworkActivity.TAG, "Refreshing wifi toggle settings");
                NetworkActivity activity = callback.activity;
                activity.mWifiToggleBooleanGetter.refreshView();
                activity.mLayoutGetter.refreshView();
                activity.refreshDetailsPane();
                return;
            }
            return;
        }
        Log.wtf(TAG, "Not able to enable Wifi");
    }
}
