/*
 * Writes a requested photos enablement value through the layout's accessor and then reads it back,
 * so the layout's cached state matches what the accessor reports after the write. Any
 * PhotosSettingException from either call goes to whoever runs this, and a failed write skips the
 * read-back.
 */
package com.amazon.tv.settings.v2.tv.preferences.privacy;

import android.util.Log;

import com.amazon.fossettingsphotosaccessor.PhotosEnablement;
import com.amazon.fossettingsphotosaccessor.exceptions.PhotosSettingException;

public final class PhotosEnablementSetter implements AmazonPhotosSettingLayout.AmazonPhotosRunnable {
    private final AmazonPhotosSettingLayout layout;
    private final PhotosEnablement enablement;

     public PhotosEnablementSetter(final AmazonPhotosSettingLayout layout,
                            final PhotosEnablement enablement) {
         this.layout = layout;
         this.enablement = enablement;
     }

    @Override
    public void run() throws PhotosSettingException {
        // enablement must be non-null, because name() is called on it before the write.
        Log.i(AmazonPhotosSettingLayout.TAG, "setting photosEnablement = " + enablement.name());
        layout.mPhotosAccessor.setPhotosEnablementSetting(enablement);
        layout.fetchPhotosEnablement();
    }
}
