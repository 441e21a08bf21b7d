package com.amazon.tv.view;

import android.graphics.ColorFilter;
import android.util.SparseArray;

/**
 * Holds the current and maximum focus dimming amounts; FILTERS is shared by every instance.
 */
public final class DimmingColorFilter {

    /**
     * Default maximum alpha value for the focus overlay.
     */
    private static final float DEFAULT_FOCUS_DIM_AMOUNT = 0.5f;

    /**
     * Cache of colour filters.
     */
    public static final SparseArray<ColorFilter> FILTERS = new SparseArray<ColorFilter>(256);

    /**
     * The amount of focus dimming currently being drawn.
     */
    public float mDimAmount = 0;

    /**
     * The maximum amount of focus dimming we're ever going to draw.
     */
    public final float mMaxDimAmount;

    public DimmingColorFilter() {
        this(DEFAULT_FOCUS_DIM_AMOUNT);
    }

    /**
     * The maximum defaults to 0.5 when the no-argument constructor is used.
     */
    public DimmingColorFilter(float maxAmount) {
        mMaxDimAmount = maxAmount;
    }

}
