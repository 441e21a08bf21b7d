/*
 * Shows an image supplied by ImageManager as an activity window's background, following the
 * activity lifecycle. Starting the activity marks the page visible and pins the observed image;
 * stopping it unpins the image. The inner Background is an SicsObserver: when SICS shows or hides
 * its image, it calls updateBackground. That method clears the current background, then shows the
 * image (with an optional fade-in from the app background drawable) or a fallback drawable, or
 * else defers to AppBackgroundManager. Pins are reference-counted in ImageManager's shared pinned
 * list.
 */
package com.amazon.tv.sics;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Window;

import com.amazon.sics.IFileIdentifier;
import com.amazon.sics.SicsImageState;
import com.amazon.tv.util.ServiceRequestPriority;
import com.amazon.tv.util.SicsObserver;
import com.amazon.tv.view.FadeInBackgroundDrawable;

/**
 * Manages the page background image shown in an activity's window.
 */
public class WindowBackgroundManager extends AppBackgroundManager {
    private final String TAG = WindowBackgroundManager.class.getSimpleName();

    /**
     * Copied from the static flag at construction; the constructor clears it if no ImageManager
     * instance exists.
     */
    public boolean mEnabled = AppBackgroundManager.sEnabled;

    /**
     * The cached background image to display from the {@link ImageManager}
     */
    public Background mPageBackground;

    /**
     * Notifies the WindowBackgroundManager that the page background image should be faded in if
     * possible.
     */
    private boolean mUseBackgroundFadeIn;

    /**
     * The {@link ImageManager} providing the page background image.
     */
    private ImageManager mImageManager;

    /**
     * Is page visible as {@link #onActivityStart()} sets this to true and {@link #onActivityStop()} sets this to false
     */
    private boolean mVisible;

    public WindowBackgroundManager(Window window) {
        super(window);
        if (!mEnabled) {
            return;
        }
        mImageManager = ImageManager.getInstance();
        if (mImageManager == null) {
            Log.w(TAG, "WindowBackgroundManager created with no ImageManager instance set. Disabling.");
            // Background is still constructed, with a null manager, but every lifecycle method
            // returns early because mEnabled is now false.
            mEnabled = false;
        }
        mPageBackground = new Background(mImageManager);
    }

    /**
     * Call in Activity#onStart(). This method will pin the background image requested and
     * update the background that the activity is displaying.
     */
    @Override
    public void onActivityStart() {
        if (!mEnabled) {
            return;
        }
        mVisible = true;
        super.onActivityStart();
        // Pinning keeps the image requested as Available while the page is visible; onActivityStop
        // balances it with unpin().
        mPageBackground.pin();
    }

    /**
     * Call in Activity#onStop(). This method will unpin the background image requested and
     * update the background that the activity is displaying.
     */
    @Override
    public void onActivityStop() {
        if (!mEnabled) {
            return;
        }
        super.onActivityStop();
        mVisible = false;
        mPageBackground.unpin();
    }

    @Override
    protected void updateBackground() {
        // Clearing first makes every update start from an empty background; hide() does nothing
        // unless something was shown.
        mPageBackground.hide();
        // If we have something to render - do it!
        if (mPageBackground.isDrawableReady() || mPageBackground.mBackgroundDrawable != null) {
            if (mUseBackgroundFadeIn) {
                mPageBackground.showWithFadeIn(AppBackgroundManager.sAppBackgroundDrawable);
            } else {
                mPageBackground.show();
            }
        } else {
            // We have nothing to render! Revert to default view/wallpaper.
            super.updateBackground();
        }
    }

    /**
     * A subclass of SicsObserver. Utility so listeners can show/hide in response to Sics.
     */
    public final class Background extends SicsObserver {

        /**
         * The FadeInDrawable that we are using as the window background, if any.
         */
        private FadeInBackgroundDrawable mFadeInBackgroundDrawable;

        /**
         * Drawable shown when the observed image isn't ready.
         */
        Drawable mBackgroundDrawable;

        private boolean mShown;

        private boolean mReleaseBackgroundOnActivityDestroy;

        /**
         * Whether the faded-in background should be dimmed.
         */
        private boolean mDimBackground;


        public Background(ImageManager imageManager) {
            super(imageManager);
        }


        /**
         * Sets the window background to the observed image, or to the fallback drawable.
         */
        public void show() {
            // Uses the image drawable when ready, otherwise the fallback. If neither exists,
            // background stays null and the window background is cleared.
            Drawable background = null;
            if (isDrawableReady()) {
                background = getObservingImage().getDrawable();
            } else if (mBackgroundDrawable != null) {
                background = mBackgroundDrawable;
            }
            setBackground(background);

            mShown = true;
        }

        /**
         * This will fade in the window's background image.
         * <p/>
         * If the window's background image is not done loading yet, we will not be able to fade in
         * properly, hence the fallback drawable is set instead.
         *
         * @param drawableToFadeInFrom The drawable that the Window's new background image is going to
         *                             fade in from.
         */
        public void showWithFadeIn(Drawable drawableToFadeInFrom) {
            // A fade-in needs a drawable to fade from; without one, a ready image is shown
            // directly with no animation.
            if (isDrawableReady() && drawableToFadeInFrom == null) {
                Log.e(TAG, "Can't fade in window's background image since drawableToFadeInFrom is NULL!");
                show(); // running no fade in animation.
                return;
            }

            // If the image is not ready or has no drawable, the fallback is set, which may be
            // null.
            if (!isDrawableReady() || getObservingImage().getDrawable() == null) {
                setBackground(mBackgroundDrawable);
            } else {
                if (mFadeInBackgroundDrawable != null) {
                    // The previous fade-in drawable is released before being replaced.
                    mFadeInBackgroundDrawable.release();
                }
                mFadeInBackgroundDrawable = new FadeInBackgroundDrawable(
                        drawableToFadeInFrom, getObservingImage().getDrawable(), mDimBackground);
                setBackground(mFadeInBackgroundDrawable);
                mFadeInBackgroundDrawable.invalidateSelf();
            }

            mShown = true;
        }

        /**
         * Clears the window background.
         */
        public void hide() {
            // The mShown guard avoids repeated setBackground(null) calls.
            if (mShown) {
                setBackground(null);
                mShown = false;
            }
        }

        /**
         * Pins the observing image.
         */
        public void pin() {
            // Does nothing when no image is being observed.
            if (mObservingImage != null) {
                ImageManager.PinnedImageList pinnedImages = mImageManager.mPinnedImages;
                ImageManager.PinnedImageList.PinnedData data = pinnedImages.find(mObservingImage);
                if (data == null) {
                    // Keep at most a handful of pinned images; unload the oldest ones beyond that.
                    while (pinnedImages.mPinnedData.size() > 5) {
                        IFileIdentifier id = pinnedImages.mPinnedData.peekLast().id;
                        pinnedImages.mTmpPinnedData.id = id;
                        if (pinnedImages.mPinnedData.remove(pinnedImages.mTmpPinnedData)) {
                            Log.e(ImageManager.TAG, "Pinned image was not properly freed.");
                            mImageManager.loadImage(id);
                        }
                    }
                    data = pinnedImages.new PinnedData(mObservingImage);
                    // The first pin starts the count at 1 and requests the image as Available at
                    // high priority.
                    data.refCount = 1;
                    mImageManager.loadImage(mObservingImage, SicsImageState.Available,
                            ServiceRequestPriority.HIGH, false);
                } else {
                    // Already pinned: move it to the front of the list
                    pinnedImages.mTmpPinnedData.id = mObservingImage;
                    pinnedImages.mPinnedData.remove(pinnedImages.mTmpPinnedData);
                    data.refCount++;
                }
                pinnedImages.mPinnedData.push(data);
            }
        }

        /**
         * Unpins the observing image.
         */
        public void unpin() {
            if (mObservingImage != null) {
                ImageManager.PinnedImageList pinnedImages = mImageManager.mPinnedImages;
                ImageManager.PinnedImageList.PinnedData data = pinnedImages.find(mObservingImage);
                if (data == null) {
                    Log.i(ImageManager.TAG, "Attempted to unpin non-pinned image.");
                    return;
                }
                // Only when the count reaches 0 is the entry removed and the single-argument
                // loadImage called for the image.
                if (--data.refCount == 0) {
                    pinnedImages.mTmpPinnedData.id = mObservingImage;
                    pinnedImages.mPinnedData.remove(pinnedImages.mTmpPinnedData);
                    mImageManager.loadImage(mObservingImage);
                }
            }
        }

        /**
         * Releases the observed background image if requested, and the fade-in drawable.
         */
        public void destroy() {
            // The observed image is released only when mReleaseBackgroundOnActivityDestroy is set.
            if (mReleaseBackgroundOnActivityDestroy && mObservingImage != null) {
                mImageManager.releaseImage(mObservingImage);
            }

            if (mFadeInBackgroundDrawable != null) {
                mFadeInBackgroundDrawable.release();
            }
        }

        @Override
        public boolean showImage() {
            // Both SICS callbacks go through updateBackground, which re-checks readiness, so a
            // show and a hide each end in the state that matches the image.
            updateBackground();
            return true;
        }

        @Override
        public void hideImage() {
            updateBackground();
        }
    }

}
