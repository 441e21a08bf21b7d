package com.amazon.tv.carousel.decorations;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;

import com.amazon.tv.util.Releasable;

/**
 * Base class for decorations drawn on Android Views.
 */
public abstract class ViewDecoration implements Releasable {

    /**
     * Color filter the decoration draws with; null draws unfiltered.
     */
    public ColorFilter mColorFilter;

    /**
     * Set by draw() while an animation needs a further frame.
     */
    public boolean mInvalidated;

    /**
     * Sets the color filter on this ViewDecoration.
     */
    public void setColorFilter(final ColorFilter filter) {
        mColorFilter = filter;
    }

    /**
     * Draws the decoration for an item occupying the given bounds.
     */
    public abstract void draw(final Canvas c, final Rect bounds);

    /**
     * @param amount 0-1 where 1.0 is the fully selected state and 0.0 is not selected
     * @return true if the new value represents a change (for use as a damage metric)
     */
    public boolean setSelectAmount(final float amount) {
        // Decorations that ignore selection never report a change, so selection alone never causes
        // a redraw for them.
        return false;
    }

    @Override
    public void release() {
    }
}
