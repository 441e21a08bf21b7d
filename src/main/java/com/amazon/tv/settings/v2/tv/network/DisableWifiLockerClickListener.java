/*
 * Confirms turning the Wi-Fi credential locker off. It deletes stored credentials, marks the
 * locker disabled and refreshes the toggle view. It then records the switch change as a metric and
 * as a toggle event tagged with the current navigation node's metric name.
 */
package com.amazon.tv.settings.v2.tv.network;

import android.content.DialogInterface;
import android.util.Log;

import com.amazon.tv.settings.v2.util.CredentialLockerUtility;
import com.amazon.tv.settingslib.Layout;

final class DisableWifiLockerClickListener implements DialogInterface.OnClickListener {
    final NetworkActivity networkActivity;
    final Layout.Switch aSwitch;

    DisableWifiLockerClickListener(NetworkActivity networkActivity, Layout.Switch aSwitch) {
        this.networkActivity = networkActivity;
        this.aSwitch = aSwitch;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        CredentialLockerUtility.deleteCredentials(networkActivity.getApplicationContext());
        CredentialLockerUtility.setCredentialLockerEnabled(networkActivity.getApplicationContext(), false);
        Log.i(NetworkActivity.TAG, "Credential Locker toggle disabled");
        // The view is refreshed before the metrics calls, so getSwitchState is read after that
        // update.
        networkActivity.mWifiLockerBooleanGetter.refreshView();
        aSwitch.recordChangeMetric(networkActivity, Boolean.toString(aSwitch.getSwitchState()));
        String parentTrackId = networkActivity.mSettingsLayoutFragment.mLayout.mNavigationCursor.getMetricName();
        networkActivity.mCevicheMetricsHelper.emitSwitchToggleEvent(aSwitch, parentTrackId);
    }
}
