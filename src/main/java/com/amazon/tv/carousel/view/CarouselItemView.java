/*
 * Item view that passes dim and selection levels on to its decorations and shadow. setDimmedAmount
 * scales the requested fraction by the filter's maximum and turns it into a 0..255 level. It then
 * reuses one LightingColorFilter per level from the static DimmingColorFilter.FILTERS cache, and
 * hands it to the decorations only when it differs from the decorator's current filter.
 * setSelectAmount sends the amount to every decoration and to the shadow. Both setters invalidate
 * and return true only when something changed.
 */
package com.amazon.tv.carousel.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.RelativeLayout;

import com.amazon.tv.carousel.adapter.CarouselAdapter1DMode;
import com.amazon.tv.carousel.decorations.ShadowDecoration;
import com.amazon.tv.carousel.decorations.ViewDecoration;
import com.amazon.tv.carousel.decorations.ViewDecorator;
import com.amazon.tv.view.DimmingColorFilter;

import java.util.ArrayList;

/**
 * A convenience class for Carousel item views.
 */
public class CarouselItemView extends RelativeLayout implements ICarouselItemView {

    static {
        new Rect();
        new Rect();
    }

    public final ViewDecorator mDecorator = new ViewDecorator();
    public final DimmingColorFilter mDimmingColorFilter = new DimmingColorFilter();
    public final ShadowDecoration mShadowDecoration;

    public CarouselItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, 0);
        mShadowDecoration = new ShadowDecoration(context);
        // A RelativeLayout skips onDraw by default, so clearing this flag is what lets the view
        // draw itself.
        setWillNotDraw(false);
    }

    public ViewDecorator getDecorator() {
        return mDecorator;
    }

    public float getDimmedAmount() {
        return mDimmingColorFilter.mDimAmount;
    }

    public float getSelectAmount() {
        return mShadowDecoration.mSelectedAmount;
    }

    @Override
    public final boolean setDimmedAmount(final float alpha) {
        // Example: alpha 0.5 with a maximum of 0.6 gives 0.3, so level (int)(0.3 * 255) = 76 and
        // brightness 179, which scales each RGB channel by 179/255.
        float dimAmount = alpha * mDimmingColorFilter.mMaxDimAmount;
        if (dimAmount != mDimmingColorFilter.mDimAmount) {
            mDimmingColorFilter.mDimAmount = dimAmount;
            // Filters are cached per dim level in the range 0..255
            int level = (int) (mDimmingColorFilter.mDimAmount * 255);
            ColorFilter filter;
            // A negative alpha, or a maximum above 1, gives a level outside the cache range, so
            // the filter becomes null and the decorations lose their filter.
            if (level >= 0 && level <= 255) {
                // The cache is static and shared by every instance, so each level's filter is
                // created only once.
                SparseArray<ColorFilter> filters = DimmingColorFilter.FILTERS;
                filter = filters.get(level);
                if (filter == null) {
                    int brightness = 255 - level;
                    filter = new LightingColorFilter(Color.rgb(brightness, brightness, brightness), 0);
                    filters.put(level, filter);
                }
            } else {
                filter = null;
            }
            // Cached filters are shared instances, so a reference check is enough to skip the loop
            // when the level is unchanged.
            if (mDecorator.mColorFilter != filter) {
                ArrayList<ViewDecoration> dec = mDecorator.mDecorations;
                for (int i = 0, len = dec.size(); i < len; ++i) {
                    dec.get(i).setColorFilter(filter);
                }
                mDecorator.mColorFilter = filter;
            }
            // This runs even when the filter instance is the same, because the stored dim amount
            // did change.
            invalidate();
            return true;
        }
        return false;
    }

    @Override
    public void setMode(CarouselAdapter1DMode mode) {
        // Ordinal 0 selects normal shadows and 1 selects 2D list shadows; any other ordinal keeps
        // the current setting, so reordering the enum changes this mapping.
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

    @Override
    public final boolean setSelectAmount(float alpha) {
        boolean changed = false;
        // The non-short-circuit |= means every decoration gets the new amount, even after one has
        // already reported a change.
        for (int i = 0; i < mDecorator.mDecorations.size(); i++) {
            changed |= mDecorator.mDecorations.get(i).setSelectAmount(alpha);
        }

        // A single | rather than || makes sure the shadow is updated even when a decoration
        // already changed.
        if (mShadowDecoration.setSelectAmount(alpha) | changed) {
            invalidate();
            return true;
        }
        return false;
    }

    public void setUse2dListShadows(boolean use2dListShadows) {
        mShadowDecoration.mUse2dListShadows = use2dListShadows;
    }
}
