/*
 * Answers any broadcast it receives, whatever the intent's action or extras, by starting the card
 * push service through Utils.
 */
package com.amazon.tv.settings.v2.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.tv.settings.v2.util.Utils;

public class CardsRequestReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.i("CardsRequestReceiver", "Pushing cards to CDA on initialization request from Launcher");
        Utils.startCardPushService(context);
    }
}
