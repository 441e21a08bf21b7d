package com.amazon.firecard.producer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.firecard.utility.RollingSyncLogCollector;
import com.amazon.firecard.utility.FireLog;

/**
 * This receiver handles events sent by the CDA to producers.
 */
public abstract class ProducerEventReceiver extends BroadcastReceiver {

    /**
     * Static instantiation for logging.
     */
    public static final String TAG = FireLog.getTag(ProducerEventReceiver.class);

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // A null action would throw here, because a switch on a String calls hashCode.
        switch (intent.getAction()) {
            case "com.amazon.firecard.action.REFRESH_CARDS":
                onRefreshCards(context);
                break;
            // Unknown actions are ignored apart from the warning, so new CDA events do not crash
            // older producers.
            default:
                if (FireLog.isLoggable(TAG, Log.WARN)) {
                    final String message =
                            "Unrecognized Producer event action: " + intent.getAction();
                    Log.w(TAG, message);
                    RollingSyncLogCollector.getInstance().collectLog(TAG, message);
                }
        }
    }

    /**
     * Hook for producers of cards, called when the CDA asks for a card refresh.
     *
     * @param context The localized application context of the receiver.
     */
    public void onRefreshCards(final Context context) {
        // Override in subclass.
    }
}
