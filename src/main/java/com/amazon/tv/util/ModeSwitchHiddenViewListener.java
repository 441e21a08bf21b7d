/*
 * Makes a weakly held view VISIBLE again once the interstitial finishes fading up or is gone; the
 * other three callbacks do nothing, and a collected view turns each callback into a no-op.
 */
package com.amazon.tv.util;

import android.view.View;

import java.lang.ref.WeakReference;

public final class ModeSwitchHiddenViewListener implements ModeSwitchTransition.InterstitialStateListener {
    public final WeakReference<View> hiddenView;

    public ModeSwitchHiddenViewListener(WeakReference<View> viewRef) {
        hiddenView = viewRef;
    }

    @Override
    public void onFadeUpCompleted() {
        final View upView = hiddenView.get();
        if (upView != null) {
            upView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGone() {
        // Repeating the restore here keeps the view visible even if no fade-up completion arrived.
        final View goneView = hiddenView.get();
        if (goneView != null) {
            goneView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onFadeUpStarted() {
    }

    @Override
    public void onFadeOutStarted() {
    }
}
