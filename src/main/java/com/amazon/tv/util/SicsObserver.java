/*
 * Binds one UI element to one image held by an ImageManager and keeps it shown or hidden to match
 * that image's state. observeImageState adds this object to the manager's observer set for the
 * image and drops any earlier binding. The manager then calls back through onSicsImageChanged or
 * onImageEvicted. Every path ends in the private refreshImageDisplay. It hides the element unless
 * the image is fully available. Otherwise it calls the subclass's showImage, but only when a
 * redraw is forced or the image differs from the one last shown.
 */
package com.amazon.tv.util;

import android.util.Log;

import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.ISicsImage;
import com.amazon.sics.SicsImageState;
import com.amazon.sics.SicsOperationProgress;
import com.amazon.tv.sics.ImageManager;
import com.amazon.tv.sics.ImageManagerObserver;

/**
 * Abstract class for Views and Drawables that can display image resources.
 * 
 * The purpose of this class is to provide a standard interface for binding to, and displaying,
 * images managed by an {@link ImageManager}.
 * 
 * In order to use this class properly, you must provide implementations for {@code showImage} and
 * {@code hideImage}.  These methods are how the base class will hide/display the View/Drawable
 * supported by the implementing class.
 * 
 * Then, methods such as {@code observeImageState} and {@code deregisterImageObservation} can be used to
 * manage the image that you want to display.
 */
public abstract class SicsObserver implements ImageManagerObserver {

    private final String TAG = SicsObserver.class.getSimpleName();

    /**
     * The current image observed by this instance
     * 
     */
    protected IFileIdentifier mObservingImage;
    /**
     * Set only after showImage returns true and cleared on every hide, so it names what is
     * actually on screen.
     */
    private IFileIdentifier mLastShownImage;
    protected final ImageManager mImageManager;

    /**
     * Instantiates a new SicsObserver object, with a given image manager.
     * 
     * Once created, correct interaction of the object will be predicated on the containing class to override and
     * implement {@code hideImage} and {@code showImage}.  These methods will be called by {@code refreshImageDisplay}
     */
    public SicsObserver(ImageManager imageManager) {
        this.mImageManager = imageManager;
    }

    /**
     * Returns the image currently being observed by this instance.
     * @return ISicsImage object being observed by this instance.
     */
    public final ISicsImage getObservingImage() {
        // Passes the current identifier, which is null when nothing is being observed.
        final ISicsImage img = mImageManager.getSicsImage(mObservingImage);
        return img;
    }

    /**
     * Tells this view to observe the image with the specified file identifier.
     */
    public final void observeImageState(IFileIdentifier imageFileIdentifier) {

        // Asking to observe the same identifier again skips rebinding but still refreshes the
        // display.
        if (!sameImageId(mObservingImage, imageFileIdentifier)) {

            if (mObservingImage != null) {
                deregisterImageObservation();
            }

            mObservingImage = imageFileIdentifier;
            if (mObservingImage != null) {
                // Register as an observer of the image to get notifications
                ImageManager.ImageData data = mImageManager.mImageData.get(mObservingImage);
                // The per-image data is created here when the manager has none yet, so the
                // observer set exists before this object is added to it.
                if (data == null) {
                    data = new ImageManager.ImageData();
                    mImageManager.mImageData.put(mObservingImage, data);
                }
                data.observers.add(this);
            }
        }

        // Not forcing a redraw means an image that is already shown is left as it is.
        refreshImageDisplay(true, false);
    }

    /**
     * Stops observing the current image and refreshes the display.
     */
    public final void deregisterImageObservation() {
        if (mObservingImage != null) {
            // mObservingImage is cleared only after the unbind call, so the refresh below works
            // with no observed image.
            mImageManager.unbindImage(mObservingImage, this);
            mObservingImage = null;
        }
        refreshImageDisplay(true, false);
    }

    /**
     * Called when an observed image has changed.
     */
    @Override
    public final void onSicsImageChanged(ISicsImage img) {

        // A notification for any other identifier unbinds this observer from that image and leaves
        // the display untouched.
        if (!sameImageId(img.getFileIdentifier(), mObservingImage)) {
            // We've received an event from an image we don't care about.
            Log.w(TAG, "We received a callback for an image we don't know about...");
            mImageManager.unbindImage(img.getFileIdentifier(), this);
            return;
        }

        // forceRedraw makes showImage run even when this identifier is the one last shown.
        refreshImageDisplay(true, true);
    }

    /**
     * Called when an error occurs for an observed image.
     * 
     * @param img the {@link com.amazon.sics.ISicsImage} the error occurred for.
     */
    @Override
    public void onSicsError(ISicsImage img) {
        Log.w(TAG, "onSicsError");
    }

    /**
     * Called when the observed image has been evicted; hides the image.
     */
    @Override
    public final void onImageEvicted() {
        // Passing show as false always hides the image and clears mLastShownImage.
        refreshImageDisplay(false, false);
    }

    @Override
    public final void refreshImageDisplay() {
        refreshImageDisplay(true, false);
    }

    private void refreshImageDisplay(boolean show, boolean forceRedraw) {

        // Hiding resets mLastShownImage, so the next show of the same image draws again instead of
        // being skipped.
        if (!show || !isDrawableReady()) {
            hideImage();
            mLastShownImage = null;
            // Need to clear these now so that if we show again it'll know it has to be redrawn.
            return;
        }

        // If forceRedraw is true, we ignore the fact that we are already drawing the image we
        // have been asked to and try to draw.
        if (forceRedraw || !sameImageId(mLastShownImage, mObservingImage)) {
            // Cleared before showImage so that a failed show leaves no record and the next refresh
            // tries again.
            mLastShownImage = null;
            if (showImage()) {
                // This image has been drawn
                mLastShownImage = mObservingImage;
            }
        }
    }

    private static boolean sameImageId(IFileIdentifier imageFileIdentifier1, IFileIdentifier imageFileIdentifier2) {
        // Equal when both refer to the same object, including both null, or when the first is
        // non-null and equals the second.
        return imageFileIdentifier1 == imageFileIdentifier2 || (imageFileIdentifier1 != null && (imageFileIdentifier1.equals(imageFileIdentifier2)));
    }

    /**
     * @return {@code true} if the object observed by this instance has reached its terminal state, {@code false}
     *         otherwise.
     */
    public final boolean isDrawableReady() {
        return isDrawableReady(mObservingImage);
    }

    private boolean isDrawableReady(IFileIdentifier id) {
        final ISicsImage img = mImageManager.getSicsImage(id);

        // Ready only if the image exists, its Current, Pending and Request states are all
        // Available, and isValid returns true; each step requires the one before, so a null image
        // is never dereferenced.
        final boolean currentAvailable = img != null
                && img.getImageState(SicsOperationProgress.Current) == SicsImageState.Available;
        final boolean pendingAvailable = currentAvailable
                && img.getImageState(SicsOperationProgress.Pending) == SicsImageState.Available;
        final boolean requestAvailable = pendingAvailable
                && img.getImageState(SicsOperationProgress.Request) == SicsImageState.Available;
        final boolean imageIsValid = requestAvailable && img.isValid();

        return imageIsValid;
    }

    /**
     * Method to be implemented by the containing class to take whatever steps necessary to hide the UI component this class represents.
     */
    protected abstract void hideImage();

    /**
     * Should make the instantiating class show whatever UI component it has, e.g. switch a transparency (alpha blend) from 0 to 1
     * 
     * @return {@code true} if an image was successfully shown, {@code false} otherwise.
     */
    protected abstract boolean showImage();
}
