/*
 * Holds a Handler and an IntentFilter for the overlay STATE_CHANGED action, and declares the five
 * interstitial callbacks that ModeSwitchReceiver dispatches to.
 */
package com.amazon.tv.util;

import android.content.IntentFilter;
import android.os.Handler;

public final class ModeSwitchTransition {
    public static ModeSwitchTransition sTransition;
    public final Handler mHandler;
    public final IntentFilter mModeSwitchIntentFilter;

    public ModeSwitchTransition() {
        // The no-argument Handler binds to the constructing thread's Looper.
        mHandler = new Handler();
        mModeSwitchIntentFilter = new IntentFilter("com.amazon.tv.notification.modeswitch_overlay.action.STATE_CHANGED");
    }

    public interface InterstitialStateListener {
        void onStarted();
        void onFadeUpStarted();
        void onFadeOutStarted();
        void onFadeUpCompleted();
        void onGone();
    }
}
