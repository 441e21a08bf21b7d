/*
 * Wraps one object so it can be passed where an Amazon Photos runnable is expected. Running it
 * casts that object to AmazonPhotosSettingLayout and asks the layout to fetch the photos
 * enablement state, letting any PhotosSettingException propagate to the caller.
 */
package com.amazon.tv.settings.v2.connectivity;

import com.amazon.fossettingsphotosaccessor.exceptions.PhotosSettingException;
import com.amazon.tv.settings.v2.tv.display_sounds.soundbar.SoundbarEventsReceiver;
import com.amazon.tv.settings.v2.tv.preferences.privacy.AmazonPhotosSettingLayout;

public final class AmazonPhotosEnablementRunnable implements SoundbarEventsReceiver.SoundbarEventsListener, AmazonPhotosSettingLayout.AmazonPhotosRunnable {
    public final Object value;

    public AmazonPhotosEnablementRunnable(Object value) {
        this.value = value;
    }

    @Override
    public final void run() throws PhotosSettingException {
        // The cast throws ClassCastException if the constructor was given anything other than an
        // AmazonPhotosSettingLayout.
        AmazonPhotosSettingLayout amazonPhotosSettingLayout = (AmazonPhotosSettingLayout) this.value;
        String tag = AmazonPhotosSettingLayout.TAG;
        amazonPhotosSettingLayout.fetchPhotosEnablement();
    }
}
