/*
 * Reboots the device through the given PowerManager, passing the stored reason string when it
 * runs.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.os.PowerManager;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public final class RebootRunnable implements Runnable {
    public final PowerManager powerManager;
    public final String reason;

    @Override
    public void run() {
        powerManager.reboot(reason);
    }
}
