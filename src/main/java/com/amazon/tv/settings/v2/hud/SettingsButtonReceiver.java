/*
 * Reacts to any broadcast it receives by launching the HUD activity on a new thread, with goAsync
 * holding the broadcast open until that thread is done.
 */
package com.amazon.tv.settings.v2.hud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.tv.settings.v2.util.Utils;

/**
 * Starts the HUD activity when the settings button broadcast is received.
 */
public class SettingsButtonReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final PendingResult result = goAsync();
        new Thread() {
            @Override
            public final void run() {
                Utils.startHudActivity(context);
                // Finishing after the launch keeps the receiver counted as busy while the start
                // call runs.
                result.finish();
            }
        }.start();
    }
}
