package com.amazon.tv.carousel;

import android.graphics.Rect;
import android.view.View;

import com.amazon.tv.carousel.adapter.CarouselAdapter;
import com.amazon.tv.util.Releasable;

import java.util.ArrayDeque;

/**
 This class manages the computation, layout, and rendering state of an individual item in the carousel.
 It also manages the life cycle of views, recycling them when off-screen.
 */
public final class CarouselItem implements Releasable {
    /**
     * U runs along the carousel direction and V across it; [mU0, mU1] and [mV0, mV1] are this
     * item's extents on each axis.
     */
    public final CarouselView<?> mCarousel;
    public final CarouselAdapter mAdapter;

    public final float mSelectedScale;
    public final float mUnselectedScale;

    public int mViewType;
    public View mView;
    public float mU0;
    public float mU1;
    public float mV0;
    public float mV1;
    public float mScale;
    public float mScaleOrigin;
    public float mPivotX;
    public float mPivotY;
    public float mSelectAmount;
    public boolean mLayoutView;
    public boolean mComputedSizes;
    /**
     * Example: measured sizes of 200 and 100 at the two scales give a spacing of 50.
     */
    public float mSpacing; // half the difference in size between the selected and the unselected scale

    public CarouselItem(CarouselView<?> carousel, CarouselAdapter adapter,
                        float selectedScale, float unselectedScale) {
        mViewType = -1;
        mView = null;
        mU0 = 0;
        mU1 = 0;
        mV0 = 0;
        mV1 = 0;
        mScale = 1;
        mScaleOrigin = 0;
        mPivotX = 0;
        mPivotY = 0;
        mSelectAmount = 0;
        mLayoutView = false;
        mComputedSizes = false;
        mSpacing = 0;

        mCarousel = carousel;
        mAdapter = adapter;
        mSelectedScale = selectedScale;
        mUnselectedScale = unselectedScale;
    }

    /**
     Creates a new view for the given item index if one doesn't already exist.  Also updates the view
     state and measures it.
     <p>
     A view from the viewBin is offered to the adapter for reuse; if the adapter returns a different view,
     the offered one is put back into the viewBin.
     @param dataIndex      the index of the view to display used to query adapter
     @param viewBin        optional place to get old views from
     @param isSelected     whether the view should be displayed in the selected state
     @param scaleSelect    amount to blend between the selected and unselected scale, from 0 to 1
     @param scaleSelectMax the upper bound of scaleSelect, passed on to the adapter
     */
    public final void createView(int dataIndex, ArrayDeque viewBin, boolean isSelected, float scaleSelect, float scaleSelectMax) {
        { // create the view, if needed, and make sure the view type is correct
            if (mView == null) {
                View convertView = (viewBin != null) ? (View) viewBin.poll() : null;
                mView = mAdapter.getView(dataIndex, convertView, mCarousel);
                mCarousel.setRtlLayoutDirection(mView);
                mViewType = mAdapter.getItemViewType(dataIndex);
                if (convertView != null && mView != convertView) {
                    viewBin.add(convertView);
                }
                mLayoutView = true;
            }
        }
        { // Skip the second setup if the view was just set up with the same values
            boolean fastPath = false;
            // A new view, or one requesting layout, is first set up and measured at selection 0
            // with maximum 1 so that mSpacing uses the base size.
            if (!mComputedSizes || mView.isLayoutRequested()) {
                mComputedSizes = true;
                mAdapter.onCarouselItemSetup(mCarousel, mView, dataIndex, 0, 1);
                mCarousel.measureChild(mView);
                // When the requested values equal the base setup, a second setup and measure would
                // be redundant.
                fastPath = ((scaleSelect == 0) && (scaleSelectMax == 1)); // the view was just set up and measured with these values
                mSpacing = (getScaledSize(mSelectedScale) - getScaledSize(mUnselectedScale)) * 0.5f;
            }
            mSelectAmount = scaleSelect;
            mView.setSelected(isSelected);
            mView.setActivated(mCarousel.isActivated());

            if (!fastPath) { // set up and measure the view for the requested selection amount
                mAdapter.onCarouselItemSetup(mCarousel, mView, dataIndex, scaleSelect, scaleSelectMax);
                mCarousel.measureChild(mView);
            }
        }
        { // determine if we'd actually need to layout the view or if it didn't change size
            // The 0.001 tolerance avoids relayout from float noise when the measured size matches
            // the current extent.
            mLayoutView |= (Math.abs(getMeasuredUSize() - (mU1 - mU0)) > 0.001f);
            View view = mView;
            mLayoutView |= (Math.abs(((view != null) ? (mCarousel.mHorizontal ? view.getMeasuredHeight() : view.getMeasuredWidth()) : 0) - (mV1 - mV0)) > 0.001f);
        }
    }

    /**
     * Returns the view to the bin before the adapter is notified, then clears all geometry so the
     * item can be reused.
     */
    public final void detachView(ArrayDeque viewBin) {
        if (mView != null) {
            CarouselView<?> carousel = mCarousel;
            carousel.removeViewInLayout(mView);
            release();
            if (viewBin != null) {
                viewBin.add(mView);
            }
            mAdapter.onCarouselItemViewDetached(carousel, mView);
            mView = null;
            mViewType = -1;
        }
        mU0 = 0;
        mU1 = 0;
        mV0 = 0;
        mV1 = 0;
        mSelectAmount = 0;
    }

    public final int getMeasuredUSize() {
        View view = mView;
        return (view != null) ? (mCarousel.mHorizontal ? view.getMeasuredWidth() : view.getMeasuredHeight()) : 0;
    }

    /**
     * Padding scales together with the content, so it is removed after multiplying by scale.
     */
    public final float getScaledSize(float scale) {
        float measuredSize = scale * ((float) getMeasuredUSize());
        Rect childPadding = mCarousel.getChildPadding();
        int uPadding = mCarousel.mHorizontal ? childPadding.left + childPadding.right : childPadding.top + childPadding.bottom;
        return measuredSize - scale * ((float) uPadding);
    }

    public final float getU0() {
        float paddingStart = mCarousel.mHorizontal ? mCarousel.getChildPadding().left : mCarousel.getChildPadding().top;
        // Visible start edge after scaling around mScaleOrigin; with scale 1 it is mU0 plus the
        // start padding.
        return mU0 + (mU1 - mU0) * mScaleOrigin * (1.0f - mScale) + mScale * paddingStart;
    }

    public final float getU1() {
        float paddingEnd = mCarousel.mHorizontal ? mCarousel.getChildPadding().right : mCarousel.getChildPadding().bottom;
        return mU1 - (mU1 - mU0) * (1.0f - mScaleOrigin) * (1.0f - mScale) - mScale * paddingEnd;
    }

    /**
     * Position along U is applied through translation, so moving an item never needs a new layout
     * pass.
     */
    public final void layoutView() {
        if (mView == null) {
            return;
        }

        // Layout spans only the V extent; the U size stays equal to the measured size.
        if (mLayoutView || mView.isLayoutRequested()) {  // only layout the view if we actually need to

            if (mCarousel.mHorizontal) {
                mView.layout(0, (int) mV0, mView.getMeasuredWidth(), (int) mV1);
            } else {
                mView.layout((int) mV0, 0, (int) mV1, mView.getMeasuredHeight());
            }
            mLayoutView = false;
        }
        if (mCarousel.mHorizontal) {
            mView.setTranslationX(mU0);
        } else {
            mView.setTranslationY(mU0);
        }
        // Each property is set only when it changed, to avoid needless invalidation.
        if (mView.getPivotX() != mPivotX) {
            mView.setPivotX(mPivotX);
        }
        if (mView.getPivotY() != mPivotY) {
            mView.setPivotY(mPivotY);
        }
        if (mView.getScaleX() != mScale) {
            mView.setScaleX(mScale);
            mView.setScaleY(mScale);
        }

        // if not attached yet, attach it at the end, after its properties are set
        if (mCarousel.indexOfChild(mView) < 0) {
            if (mView.getLayoutParams() == null) {
                mView.setLayoutParams(mCarousel.generateDefaultLayoutParams());
            }
            mCarousel.addViewInLayout(mView);
        }
    }

    /**
     Sets the scale and origin for scaling.  This will also determine the pivot point of the transformation
     for this view.
     @param scale       the overall CarouselItem scale
     @param scaleOrigin the scale origin, from 0 to 1, which describes where to put the anchor point along the carousel direction
     @param stubbornness from 0 to 1, where to put the anchor point across the carousel direction
     */
    public final void scaleView(float scale, float scaleOrigin, float stubbornness) {
        // Requires mView to be set, since its measured size is read below.
        mScale = scale;
        mScaleOrigin = scaleOrigin;

        int width = mView.getMeasuredWidth();
        int height = mView.getMeasuredHeight();

        if (mCarousel.mHorizontal) {
            mPivotX = mScaleOrigin * ((float) width);
            mPivotY = stubbornness * ((float) height);
        } else {
            mPivotX = stubbornness * ((float) width);
            mPivotY = mScaleOrigin * ((float) height);
        }
    }

    @Override
    public final void release() {
        View view = this.mView;

        // Only views that implement Releasable are released; all other views are left untouched.
        if (view != null && Releasable.class.isAssignableFrom(view.getClass())) {
            ((Releasable) mView).release();
        }
    }
}
