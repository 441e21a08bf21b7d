/*
 * On a targeted refresh cards broadcast, logs the request and starts the card push service through
 * Utils.
 */
package com.amazon.tv.settings.v2.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.tv.settings.v2.util.Utils;

/** TargetedRefreshCardsReceiver handles the Targeted Refresh Cards intent. */
public class TargetedRefreshCardsReceiver extends BroadcastReceiver {
    public static final String TAG = Utils.getSafeTag("TargetedRefreshCardsReceiver");

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.i(TAG, "Pushing cards to CDA on targeted refresh cards request");
        // Runs for any intent delivered here; the action and extras are not checked.
        Utils.startCardPushService(context);
    }
}
