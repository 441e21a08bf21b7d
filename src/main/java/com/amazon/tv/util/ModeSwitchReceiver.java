/*
 * Turns overlay STATE_CHANGED broadcasts into InterstitialStateListener calls, reading a state
 * number from the STATE extra and dispatching to the matching callback. The listener is held
 * weakly, so once it is collected broadcasts are still received but call nothing. State 0 both
 * reports onGone and unregisters this receiver, ending its useful life.
 */
package com.amazon.tv.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * BroadcastReceiver for receiving notifications about mode switch interstitial screen appearance and disappearance progress.
 */
public final class ModeSwitchReceiver extends BroadcastReceiver {
    public final WeakReference<ModeSwitchTransition.InterstitialStateListener> listenerRef;

    public ModeSwitchReceiver(WeakReference<ModeSwitchTransition.InterstitialStateListener> listenerRef) {
        this.listenerRef = listenerRef;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.amazon.tv.notification.modeswitch_overlay.action.STATE_CHANGED".equals(action)) {
            // A missing STATE extra reads as 0, so it is handled as gone and also unregisters the
            // receiver.
            final int state = intent.getIntExtra("com.amazon.tv.notification.modeswitch_overlay.extra.STATE", 0);
            final ModeSwitchTransition.InterstitialStateListener listener = listenerRef.get();

            if (listener != null) {
                // Mapping: 1 started, 2 fade-up started, 3 fade-up completed, 4 fade-out started,
                // 0 gone; any other value calls nothing.
                switch (state) {
                    case 1:
                        listener.onStarted();
                        break;
                    case 2:
                        listener.onFadeUpStarted();
                        break;
                    case 4:
                        listener.onFadeOutStarted();
                        break;
                    case 3:
                        listener.onFadeUpCompleted();
                        break;
                    case 0:
                        listener.onGone();
                        break;
                }
            }
            // state 0: the interstitial is gone
            if (state == 0) {
                // we're done here, give this object a gentle goodbye
                context.unregisterReceiver(this);
            }
        }
    }

}
