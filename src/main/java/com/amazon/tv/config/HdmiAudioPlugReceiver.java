/*
 * Handles HDMI audio plug broadcasts. A state extra of 1 logs Plugged and reruns DeviceInfo's
 * ultra-HD and HDCP refresh. 0 logs Unplugged, and any other value logs Unknown; neither triggers
 * a refresh.
 */
package com.amazon.tv.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;
import android.util.Log;

public final class HdmiAudioPlugReceiver extends BroadcastReceiver {
    public final DeviceInfo deviceInfo;

    public HdmiAudioPlugReceiver(final DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final BaseBundle extras = intent.getExtras();
        // -1 stands in for missing extras or a missing state key, so such intents take the Unknown
        // branch.
        final int state = extras != null ? extras.getInt("state", -1) : -1;
        String stateName = "Unplugged";
        if (state != 0) {
            stateName = state != 1 ? "Unknown" : "Plugged";
        }
        Log.i("DeviceInfo", "HDMI connection is now ".concat(stateName));
        if (state == 1) {
            deviceInfo.refreshUltraHDSupportSettings(context);
        }
    }
}
