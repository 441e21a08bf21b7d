package com.amazon.tv.sics;

import com.amazon.sics.ISicsImage;

/**
 * Interface to allow for callbacks between ImageManager and any classes that need to know about
 * image events from SICS.
 */
public interface ImageManagerObserver {

    /**
     * {@link ImageManager} calls this method when an image update occurs through SICS, and the
     * observer should redraw the new version of the image.
     *
     * @param image {@link ISicsImage} object that was changed in SICS.
     */
    void onSicsImageChanged(final ISicsImage image);

    /**
     * Hide cover image for this UI class. Observer should remove its reference to the image
     */
    void onImageEvicted();

    /**
     * Force update display, regardless if image isn't changed in memory.  The observer should not
     * release reference to the image it has and instead do all the actions necessary to show
     * the image.
     */
    void refreshImageDisplay();

    /**
     * Called when SICS reports an error for the observed image.
     *
     * @param observingImage the image the error belongs to.
     */
    void onSicsError(ISicsImage observingImage);
}
