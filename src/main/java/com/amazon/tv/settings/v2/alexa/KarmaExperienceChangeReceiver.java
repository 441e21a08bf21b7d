/*
 * Turns a routing-info-changed broadcast into a settings-card refresh broadcast and ignores every
 * other action.
 */
package com.amazon.tv.settings.v2.alexa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.tv.settings.v2.util.Utils;

public class KarmaExperienceChangeReceiver extends BroadcastReceiver {
    private static final String TAG = Utils.getSafeTag("KarmaExperienceChangeReceiver");

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (!"com.amazon.tv.ROUTINGINFO_CHANGED".equals(intent.getAction())) {
            return;
        }
        Log.i(TAG, "Routing info changed; Refreshing the settings cards");

        // The second argument is a receiver permission, so only receivers holding it get the
        // refresh.
        context.sendBroadcast(new Intent("com.amazon.tv.settings.REFRESH_SETTINGS_CARD"),
                "com.amazon.firecard.permission.PRODUCER_CALLBACK_ACCESS");
    }
}
