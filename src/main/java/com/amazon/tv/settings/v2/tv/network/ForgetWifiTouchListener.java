/*
 * Handles touches on the forget-network control for one access point. On finger up it forgets the
 * network, rechecks internet if that network was the active one, then refreshes the details pane
 * and the Wi-Fi list.
 */
package com.amazon.tv.settings.v2.tv.network;

import android.view.MotionEvent;
import android.view.View;

import com.amazon.tv.settings.v2.tv.network.wifi.WifiAccessPoint;

final class ForgetWifiTouchListener implements View.OnTouchListener {
    final NetworkActivity networkActivity;
    final WifiAccessPoint wifiAccessPoint;

    ForgetWifiTouchListener(NetworkActivity networkActivity, WifiAccessPoint wifiAccessPoint) {
        this.networkActivity = networkActivity;
        this.wifiAccessPoint = wifiAccessPoint;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == 1) {
            // Read before forgetNetwork so the check reflects the state before removal.
            boolean wasActiveAp = networkActivity.isCurrentActiveAp(wifiAccessPoint);
            networkActivity.forgetNetwork(wifiAccessPoint);
            if (wasActiveAp) {
                networkActivity.mNetworkHandler.checkCurrentInternet();
            }
            networkActivity.mSettingsLayoutFragment.refreshDetailsPane();
            networkActivity.refreshWifiListLayoutGetter();
        }
        // Returns true only for ACTION_DOWN (0), which keeps the gesture coming to this view so
        // the ACTION_UP (1) handled above arrives. All other events return false.
        return motionEvent.getAction() == 0;
    }
}
