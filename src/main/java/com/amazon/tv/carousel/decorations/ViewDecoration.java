package com.amazon.tv.carousel.decorations;

import android.graphics.ColorFilter;

import com.amazon.tv.util.Releasable;

/**
 * Base class for decorations drawn on Android Views.
 */
public abstract class ViewDecoration implements Releasable {

    /**
     * Sets the color filter on this ViewDecoration.
     */
    public void setColorFilter(final ColorFilter filter) {
    }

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
