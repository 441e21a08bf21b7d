/*
 * Positive-button handler for turning Wi-Fi off. It asks the toggle manager to turn Wi-Fi off,
 * reporting to the given callback. It then emits a toggle event for "wifi_toggle_option_key" with
 * value false.
 */
package com.amazon.tv.settings.v2.tv.network;

import android.content.DialogInterface;

final class TurnOffWifiClickListener implements DialogInterface.OnClickListener {
    final NetworkActivity networkActivity;
    final NetworkActivity.WifiStateUpdateCallback wifiStateUpdateCallback;

    TurnOffWifiClickListener(NetworkActivity networkActivity, NetworkActivity.WifiStateUpdateCallback wifiStateUpdateCallback) {
        this.networkActivity = networkActivity;
        this.wifiStateUpdateCallback = wifiStateUpdateCallback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        networkActivity.mWifiToggleManager.turnOff(wifiStateUpdateCallback);
        String parentTrackId = networkActivity.mSettingsLayoutFragment.mLayout.mNavigationCursor.getMetricName();
        // Sent straight after the turn-off request rather than from the callback, tagged with the
        // current navigation node's metric name.
        networkActivity.mCevicheMetricsHelper.emitSwitchToggleEvent("wifi_toggle_option_key", false, parentTrackId);
    }
}
