/*
 * Switches Wi-Fi on or off through the shared NetworkHandler and reports success through an
 * optional callback. Turning on starts the handler and its network listening before asking
 * WifiManager to enable Wi-Fi. Turning off disables Wi-Fi first and stops listening only if that
 * succeeded. When setWifiEnabled returns false, the failure is logged with Log.wtf and the
 * callback is not called.
 */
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

    /** Told when a Wi-Fi toggle took effect, so the screen refreshes. */
    public interface WifiToggleCallback {
        void onSuccess();
    }

    public final void turnOn(WifiToggleCallback callback) {
        NetworkHandler networkHandler = this.mNetworkHandler;
        // The handler is started and listening before the enable request, and stays that way if
        // the request returns false.
        networkHandler.start(true);
        networkHandler.startListeningToNetwork();
        if (networkHandler.mWifiManager.setWifiEnabled(true)) {
            // A null callback is allowed; the toggle then happens without notification.
            if (callback != null) {
                callback.onSuccess();
                return;
            }
            return;
        }
        Log.wtf(TAG, "Not able to enable Wifi");
    }

    /** Stops listening and disables Wi-Fi; the callback is told only when the change took effect. */
    public final void turnOff(WifiToggleCallback callback) {
        NetworkHandler networkHandler = this.mNetworkHandler;
        if (networkHandler.mWifiManager.setWifiEnabled(false)) {
            // Listening stops only after a successful disable, so a failed attempt leaves network
            // updates flowing.
            networkHandler.stopListeningToNetwork();
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        Log.wtf(TAG, "Not able to disable Wifi");
    }
}
