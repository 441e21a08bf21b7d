/*
 * Reacts to the first display change after registration: it unregisters itself, makes a view
 * visible again and, on devices where DeviceInfo reports deviceSupportsUltraUD, broadcasts the
 * overlay DISABLE action. The view and context are held only weakly, so either may already be
 * collected when the callback fires, and that step is then skipped.
 */
package com.amazon.tv.util;

import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.View;

import com.amazon.tv.config.DeviceInfo;

import java.lang.ref.WeakReference;

public final class ModeSwitchDisplayListener implements DisplayManager.DisplayListener {
    public final ModeSwitchTransition transition;
    public final DisplayManager displayManager;
    public final WeakReference<View> hiddenView;
    public final WeakReference<Context> interstitialContext;

    public ModeSwitchDisplayListener(ModeSwitchTransition transition,
                                     DisplayManager manager,
                                     WeakReference<View> hiddenViewRef,
                                     WeakReference<Context> contextRef) {
        this.transition = transition;
        this.displayManager = manager;
        this.hiddenView = hiddenViewRef;
        this.interstitialContext = contextRef;
    }

    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayChanged(int displayId) {
        Log.i("ModeSwitchTransition", "got onDisplayChanged");
        // Unregistering before anything else makes this a one-shot listener, so no later display
        // change reaches it.
        displayManager.unregisterDisplayListener(this);

        final View upView = hiddenView.get();
        if (upView != null) {
            upView.setVisibility(View.VISIBLE);
        }
        final Context context = interstitialContext.get();
        // The broadcast needs both a still-reachable context and device support; the DELAY extra
        // is set to 0 rather than left to the receiving side's default.
        if (context != null && DeviceInfo.getInstance().deviceSupportsUltraUD()) {
            context.sendBroadcast(
                    new Intent("com.amazon.tv.notification.modeswitch_overlay.action.DISABLE")
                            .putExtra("com.amazon.tv.notification.modeswitch_overlay.extra.DELAY", 0));
        }
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }
}
