/*
 * Background task queued by the DeviceInfo constructor. For models that support ultra HD, it
 * registers an HdmiAudioPlugReceiver for HDMI audio plug broadcasts; it then performs the first
 * ultra-HD and HDCP refresh. Any Exception from either step is logged instead of escaping the
 * executor task.
 */
package com.amazon.tv.config;

import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

public final class UltraHDStatusSetup implements Runnable {
    public final DeviceInfo deviceInfo;

    public UltraHDStatusSetup(final DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            final DeviceInfo deviceInfo = this.deviceInfo;
            final Context context = deviceInfo.mContext;
            if (deviceInfo.deviceSupportsUltraUD()) {
                context.registerReceiver(new HdmiAudioPlugReceiver(deviceInfo), new IntentFilter("android.media.action.HDMI_AUDIO_PLUG"));
            }
            // Runs even when no receiver was registered, so every instance reaches a level of 1 or
            // 2 unless an exception intervenes.
            deviceInfo.refreshUltraHDSupportSettings(context);
        } catch (final Exception e) {
            Log.e("DeviceInfo", "Exception in setupUltraHDStatus", e);
        }
    }
}
