/*
 * Wraps a photos call: a PhotosSettingException is logged and runs the optional onError, and the
 * layout's connecting flag is then reset either way.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.util.Log;

import com.amazon.fossettingsphotosaccessor.exceptions.PhotosSettingException;

/** Runs one Amazon Photos call on the layout's executor, then clears the "connecting" state. */
public final class AmazonPhotosCallTask implements Runnable {
    public final AmazonPhotosSettingLayout layout;
    public final AmazonPhotosSettingLayout.AmazonPhotosRunnable call;
    public final Runnable onError;

    public AmazonPhotosCallTask(AmazonPhotosSettingLayout layout,
            AmazonPhotosSettingLayout.AmazonPhotosRunnable runnable, Runnable onError) {
        this.layout = layout;
        this.call = runnable;
        this.onError = onError;
    }

    @Override
    public final void run() {
        try {
            call.run();
        } catch (PhotosSettingException e) {
            Log.e(AmazonPhotosSettingLayout.TAG, "error calling amazon photos, e = " + e.getMessage());
            if (onError != null) {
                onError.run();
            }
        }
        // The view refreshes only when the flag was set, so a run with no connect in progress
        // causes no redraw.
        if (layout.mIsConnecting) {
            layout.mIsConnecting = false;
            layout.mLayoutGetter.refreshView();
        }
    }
}
