/*
 * Starts the HUD activity from a fresh thread for every broadcast, ignoring the intent; goAsync
 * keeps the broadcast pending so the work can outlive onReceive.
 */
package com.amazon.tv.settings.v2.hud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amazon.tv.settings.v2.util.Utils;

/**
 * Starts the HUD activity when the home button is long pressed.
 */
public class HomeLongPressReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final PendingResult result = goAsync();
        new Thread() {
            @Override
            public final void run() {
                Utils.startHudActivity(context);
                // Runs only after the start call returns; a pending result that is never finished
                // leaves the broadcast to time out.
                result.finish();
            }
        }.start();
    }
}
