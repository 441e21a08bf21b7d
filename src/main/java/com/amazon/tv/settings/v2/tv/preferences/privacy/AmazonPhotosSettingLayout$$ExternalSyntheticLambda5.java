package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.util.Log;

import com.amazon.fossettingsphotosaccessor.exceptions.PhotosSettingException;

/** Runs one Amazon Photos call on the layout's executor, then clears the "connecting" state. */
public final class AmazonPhotosSettingLayout$$ExternalSyntheticLambda5 implements Runnable {
    public final AmazonPhotosSettingLayout f$0;
    public final AmazonPhotosSettingLayout.AmazonPhotosRunnable f$1;
    public final Runnable f$2;

    public AmazonPhotosSettingLayout$$ExternalSyntheticLambda5(AmazonPhotosSettingLayout layout,
            AmazonPhotosSettingLayout.AmazonPhotosRunnable runnable, Runnable onError) {
        this.f$0 = layout;
        this.f$1 = runnable;
        this.f$2 = onError;
    }

    @Override
    public final void run() {
        try {
            f$1.run();
        } catch (PhotosSettingException e) {
            Log.e(AmazonPhotosSettingLayout.TAG, "error calling amazon photos, e = " + e.getMessage());
            if (f$2 != null) {
                f$2.run();
            }
        }
        if (f$0.mIsConnecting) {
            f$0.mIsConnecting = false;
            f$0.mLayoutGetter.refreshView();
        }
    }
}
