package com.amazon.tv.carousel.decorations;

import android.graphics.ColorFilter;

import java.util.ArrayList;

/**
 * ViewDecorator holds the decorations applied to an Android View.
 */
public final class ViewDecorator {

    /**
     * Active decorations list.
     */
    public final ArrayList<ViewDecoration> mDecorations = new ArrayList<ViewDecoration>();

    /**
     * Color filter instance to be optionally applied to all decorations.
     */
    public ColorFilter mColorFilter;
}
