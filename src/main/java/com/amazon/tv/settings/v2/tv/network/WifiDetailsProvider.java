/*
 * Supplies the details-pane fragment for one Wi-Fi access point row, driven by state the
 * NetworkActivity shares. It first clears a pending forget confirmation when focus has moved to a
 * different node. It then builds a WifiDetailsFragment from the internet, forget-confirm,
 * game-controller and remote flags. When mIsRse is set, it also attaches touch listeners for the
 * status, forget and confirm-forget controls.
 */
package com.amazon.tv.settings.v2.tv.network;

import android.app.Fragment;
import android.view.View;

import com.amazon.tv.settings.v2.tv.network.details.WifiDetailsFragment;
import com.amazon.tv.settings.v2.tv.network.wifi.WifiAccessPoint;
import com.amazon.tv.settingslib.Layout;

import java.util.Map;

final class WifiDetailsProvider implements Layout.DetailsProvider {
    final NetworkActivity networkActivity;
    final WifiAccessPoint wifiAccessPoint;

    WifiDetailsProvider(NetworkActivity networkActivity, WifiAccessPoint wifiAccessPoint) {
        this.networkActivity = networkActivity;
        this.wifiAccessPoint = wifiAccessPoint;
    }

    @Override
    public final Fragment createFragment(final Layout.LayoutTreeNode node, final int i) {
        // A title mismatch means any pending forget confirmation belongs to another network, so
        // the state is reset before it is read below.
        if (!networkActivity.mFocusedNodeTitle.equals(node.getTitle())) {
            networkActivity.mForgetState = NetworkActivity.FORGET_STATE.DEFAULT;
        }
        // The second flag is true only while the forget state is CONFIRM, which it can no longer
        // be if the reset above ran.
        WifiDetailsFragment wifiDetailsFragment = WifiDetailsFragment.newInstance(networkActivity.mNetworkHandler.mIsInternetUp,
                networkActivity.mForgetState == NetworkActivity.FORGET_STATE.CONFIRM,
                networkActivity.mIsGameControllerConnected, networkActivity.mIsRemoteConnected);
        wifiDetailsFragment.mWifiAccessPoint = wifiAccessPoint;
        if (networkActivity.mIsRse) {
            final Map<String, View.OnTouchListener> map = networkActivity.generateTouchListeners(wifiAccessPoint);
            // Each listener is copied only if its key is present; a missing key leaves that
            // fragment field untouched.
            if (map != null) {
                if (map.containsKey("WIFI_STATUS")) {
                    wifiDetailsFragment.mWifiStatusTouchListener = map.get("WIFI_STATUS");
                }
                if (map.containsKey("FORGET_WIFI")) {
                    wifiDetailsFragment.mForgetWifiTouchListener = map.get("FORGET_WIFI");
                }
                if (map.containsKey("TAG_CONFIRM_FORGET_WIFI")) {
                    wifiDetailsFragment.mConfirmForgetWifiTouchListener = map.get("TAG_CONFIRM_FORGET_WIFI");
                }
            }
        }
        return wifiDetailsFragment;
    }
}
