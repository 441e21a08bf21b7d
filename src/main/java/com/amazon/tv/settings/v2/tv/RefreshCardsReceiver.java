/*
 * Answers a card refresh request from the card producer framework by starting the card push
 * service through Utils, with no other work or state.
 */
package com.amazon.tv.settings.v2.tv;

import android.content.Context;
import android.util.Log;

import com.amazon.firecard.producer.ProducerEventReceiver;
import com.amazon.tv.settings.v2.util.Utils;

public class RefreshCardsReceiver extends ProducerEventReceiver {
    public static final String TAG = Utils.getSafeTag(RefreshCardsReceiver.class.getSimpleName());

    @Override
    public final void onRefreshCards(final Context context) {
        Log.i(TAG, "Pushing cards to CDA on refresh cards request");
        Utils.startCardPushService(context);
    }
}
