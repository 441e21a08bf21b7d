/*
 * View for a single carousel cover. It tracks the item, the adapter position, the selection state
 * and a released flag. Selection changes send an accessibility event and start or stop the shared
 * shimmer focus animation, which also follows window focus. After release(), invalidate and
 * requestLayout do nothing and width changes no longer notify the parent. isImageDrawn combines
 * the loaded check with a load policy, taken from the parent when it implements CoverLoadPolicy or
 * else from a default that allows every position.
 */
package com.amazon.tv.carousel.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Adapter;

import com.amazon.tv.carousel.CarouselView;
import com.amazon.tv.carousel.CoverItemProvider;
import com.amazon.tv.carousel.OnCategoryChangeListener;
import com.amazon.tv.carousel.RegionOfInterest;
import com.amazon.tv.carousel.adapter.CarouselAdapter1DMode;
import com.amazon.tv.carousel.decorations.ViewDecorator;
import com.amazon.tv.util.Releasable;
import com.amazon.tv.view.FocusedShimmerGradient;
import com.amazon.tv.view.FocusedShimmerView;
import com.amazon.tv.view.ViewLTR;

/**
 * A view that represents a single cover in a carousel. A DecoratedCoverView is a
 * {@link ViewLTR}.
 */
@SuppressLint("ViewConstructor")
public final class DecoratedCoverView extends ViewLTR implements ICarouselItemView, Releasable {
    /**
     * This padding is static, so changing it affects how every cover measures.
     */
    public static final Rect sViewPadding = new Rect();

    public static int getDefaultStackSize() {
        return 3;
    }

    public CoverItemProvider<?> mItem;
    /**
     * A parent that implements CoverLoadPolicy decides the policy; any other parent, or none,
     * falls back to the shared default.
     */
    private CoverLoadPolicy getLoadPolicy() {
        return (getParent() instanceof CoverLoadPolicy)
                ? (CoverLoadPolicy) getParent()
                : DefaultCoverLoadPolicy.sInstance;
    }

    public int mStackSize;
    /**
     * A value of -1 means there is no adapter position, and isImageDrawn then ignores the load
     * policy.
     */
    public int mAdapterIndex;


    public float mDefaultCoverWidth;
    private int getFadeInAlpha() { return 255; }

    /**
     * Indicates the scale type.
     */
    public ScaleType mScaleType;


    public boolean mSelected;
    public boolean mDelayFocusAnimation;
    /**
     * Set by release() and cleared by setItem(). While it is set, invalidation and layout requests
     * are suppressed.
     */
    public boolean mIsReleased;

    /**
     * The context passed is null, so getContext() may return null; setSelected and the animation
     * methods check for this.
     */
    protected DecoratedCoverView() {
        super(null, null);
    }

    public CoverItemProvider<?> getItem() {
        return mItem;
    }

    /**
     * Sets the item on the decorated view.
     */
    public void setItem(CoverItemProvider<?> data) {
        // The released flag, stack size and adapter index are reset so that a reused view starts
        // clean for the new item.
        mIsReleased = false;
        mStackSize = 0;
        mItem = data;
        mAdapterIndex = -1;
        if (mItem != null) {
            mItem.isCollage();
        }
        throw null;
    }

    /**
     * Sets the default cover width of this {@link DecoratedCoverView}. Unless the view is
     * released, a parent CarouselView is asked for an update; otherwise a layout is requested.
     */
    public void setDefaultCoverWidth(float width) {
        mDefaultCoverWidth = width;

        if (!mIsReleased) {
            ViewParent parent = getParent();
            // forceLayout only flags this view for the next layout pass and does not send a
            // request up the tree; the parent's requestUpdate is left to start that pass.
            if (parent instanceof CarouselView) {
                ((CarouselView) parent).requestUpdate();
                forceLayout();
            } else {
                requestLayout();
            }
        }
    }

    public Adapter getAdapter() {
        return null;
    }

    public OnCategoryChangeListener getOnCategoryChangeListener() {
        return null;
    }

    @Override
    public final boolean isSelected() {
        return mSelected;
    }

    @Override
    public void setSelected(boolean selected) {

        boolean wasSelected = mSelected;
        mSelected = selected;
        Context context = getContext();
        AccessibilityManager accessibilityManager = context == null ? null :
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

        // An event is sent only on a real change and only when accessibility is enabled.
        if (mSelected != wasSelected && accessibilityManager != null && accessibilityManager.isEnabled()) {
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        }

        // Only the transitions act, so calling setSelected(true) again does not restart the
        // animation.
        if (!wasSelected && selected) {
            playFocusedAnimation();
        } else if (wasSelected && !selected) {
            stopFocusedAnimation();
        }
    }

    @Override
    public final boolean setSelectAmount(float amount) {
        ViewDecorator decorator = getDecorator();
        for (int i = 0; i < decorator.mDecorations.size(); i++) {
            decorator.mDecorations.get(i).setSelectAmount(amount);
        }
        throw null;
    }

    @Override
    public final boolean setDimmedAmount(float amount) {
        throw null;
    }

    @Override
    public void setMode(CarouselAdapter1DMode mode) {
        // Same ordinal mapping as CarouselItemView: 0 gives normal shadows, 1 gives 2D list
        // shadows, and anything else leaves the setting as it is.
        switch (mode.ordinal()) {
            case 0:
                setUse2dListShadows(false);
                break;
            case 1:
                setUse2dListShadows(true);
                break;
            default:
                break;
        }
    }

    public ViewDecorator getDecorator() {
        return null;
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        int widthMeasureMode = MeasureSpec.getMode(widthSpec);
        int heightMeasureMode = MeasureSpec.getMode(heightSpec);
        // The shared static padding is taken off the available size on both axes before the cover
        // size is worked out.
        int widthSize = MeasureSpec.getSize(widthSpec) - sViewPadding.left - sViewPadding.right;
        int heightSize = MeasureSpec.getSize(heightSpec) - sViewPadding.bottom - sViewPadding.top;

        if (mStackSize != 0) {
            throw null;
        }

        if (widthMeasureMode != MeasureSpec.EXACTLY || heightMeasureMode != MeasureSpec.EXACTLY) {
            float aspectRatio = -1.0F;
            if (widthMeasureMode != MeasureSpec.UNSPECIFIED) {
                Math.ceil(widthSize / (aspectRatio > 0.0F ? aspectRatio : widthSize / mDefaultCoverWidth));
            } else if (heightMeasureMode != MeasureSpec.UNSPECIFIED) {
                Math.ceil(heightSize * (aspectRatio > 0.0F ? aspectRatio : mDefaultCoverWidth / heightSize));
            }
        }
        throw null;
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Gaining window focus while selected starts the animation again. Losing focus, or not
        // being selected, stops it.
        if (hasWindowFocus && mSelected) {
            playFocusedAnimation();
        } else {
            stopFocusedAnimation();
        }
    }

    @Override
    public final boolean verifyDrawable(Drawable who) {
        // Any non-null drawable is accepted, so any drawable that uses this view as its callback
        // can schedule redraws on it.
        return super.verifyDrawable(who) || who != null;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getLoadPolicy();
        throw null;
    }

    public void setOnCategoryChangeListener(OnCategoryChangeListener listener) {
    }

    public RegionOfInterest getRegionOfInterest() {
        throw null;
    }

    public float getDimmedAmount() {
        throw null;
    }

    public float getSelectedAmount() {
        throw null;
    }

    public void set2DSelectAmount(float amount) {
        throw null;
    }

    public void setUse2dListShadows(boolean isGenreList) {
        throw null;
    }

    public Rect getCoverBounds() {
        return null;
    }

    public ScaleType getScaleType() {
        return mScaleType;
    }

    /**
     * Sets the scale type of the view. If new the type is the same as the old, this
     * function does nothing.
     */
    public void setScaleType(ScaleType scaleType) {
        if (scaleType != mScaleType) {
            mScaleType = scaleType;
            throw null;
        }
    }

    @Override
    public final void release() {
        // Only the flag is set here; the view can be brought back into use later through setItem.
        mIsReleased = true;
    }

    @Override
    public final void invalidate() {
        // Released views ignore redraw requests so they cause no drawing work.
        if (!mIsReleased) {
            super.invalidate();
        }
    }

    @Override
    public final void requestLayout() {
        if (!mIsReleased) {
            super.requestLayout();
        }
    }

    /**
     * Decide whether image is available.
     */
    public final boolean isImageLoaded() {
        // The result is false whenever mStackSize is zero or negative, which includes right after
        // setItem.
        if (mStackSize > 0) {
            throw null;
        }
        return mStackSize > 0;
    }

    /**
     * Decide whether the loaded image may be shown.
     */
    public final boolean isImageDrawn() {
        if (isImageLoaded()) {
            CoverLoadPolicy loadPolicy = getLoadPolicy();
            // Example: index 5 with a left-to-right policy whose canShowImage(5) is false stays
            // hidden. Index -1, or the default policy, always shows.
            boolean canShowImage = mAdapterIndex < 0
                    || !loadPolicy.getLoadLeftToRight()
                    || loadPolicy.canShowImage(mAdapterIndex);

            if (canShowImage) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles the focused animation when getting focus.
     * <p>
     * Nothing happens unless the gradient effect is enabled, the view is selected, has window
     * focus, and its parent carousel is focused and entered.
     * </p>
     */
    public final void playFocusedAnimation() {
        if (!FocusedShimmerGradient.IS_ENABLED || getContext() == null) {
            return;
        }

        FocusedShimmerView focusView = FocusedShimmerView.getInstance(getContext());
        // getParent() is cast to CarouselView without a type check, so the parent of a selected
        // cover must be a CarouselView.
        if (focusView == null || !mSelected ||
                !this.hasWindowFocus() ||
                this.getParent() == null ||
                !((CarouselView) getParent()).hasFocus() ||
                !((CarouselView) getParent()).mIsEntered) {
            return;
        }

        if (isImageLoaded() && !mDelayFocusAnimation) {
            throw null;
        }
        // Once this flag is set, later calls skip the loaded-image branch until something clears
        // it.
        mDelayFocusAnimation = true;
    }

    /**
     * Stops the focused animation if it is attached to this view.
     * <p>
     * Nothing happens unless the gradient effect is enabled.
     * </p>
     */
    public final void stopFocusedAnimation() {
        if (!FocusedShimmerGradient.IS_ENABLED || getContext() == null) {
            return;
        }

        FocusedShimmerView focusView = FocusedShimmerView.getInstance(getContext());
        // The shimmer view may be attached to another cover, so it is stopped only when this view
        // is its parent.
        if (focusView != null && focusView.getParentView() == this) {
            focusView.stopAnimation();
        }
    }

    /**
     * A constant indicate how an image is scaled.
     */
    public enum ScaleType {
        /**
         * Both values are compared by identity in setScaleType.
         */
        FIT_XY,
        CENTER_CROP,
    }

}
