package com.amazon.tv.view;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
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

    /**
     * Sets the dimming as a fraction of the maximum, so 1.0 dims by mMaxDimAmount.
     *
     * @return true if the dim amount changed
     */
    public boolean setDimmedAmount(float amount) {
        float dimAmount = amount * mMaxDimAmount;
        if (dimAmount == mDimAmount) {
            return false;
        }
        mDimAmount = dimAmount;
        return true;
    }

    /**
     * Returns the shared filter for the current dim amount scaled to the given 0..255 range, or
     * null when the level falls outside 0..255.
     */
    public ColorFilter getColorFilter(int scale) {
        int level = (int) (mDimAmount * scale);
        if (level < 0 || level > 255) {
            return null;
        }
        ColorFilter filter = FILTERS.get(level);
        if (filter == null) {
            int brightness = 255 - level;
            filter = new LightingColorFilter(Color.rgb(brightness, brightness, brightness), 0);
            FILTERS.put(level, filter);
        }
        return filter;
    }

}
