/*
 * Pairs one dimming filter with lists of text views, buttons, image views and background views;
 * the class only holds these and does no dimming itself.
 */
package com.amazon.tv.view;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public final class DimmingHelper {

    /**
     * The filter controlling how much dimming to draw.
     */
    public final DimmingColorFilter mDimmingColorFilter;

    /**
     * The views which are being dimmed.
     */

    public final ArrayList<FontableTextView> mDimmingTextViews = new
            ArrayList<FontableTextView>();

    public final ArrayList<FontableButton> mDimmingButtons = new
            ArrayList<FontableButton>();

    public final ArrayList<ImageView> mDimmingImageViews = new ArrayList<ImageView>();

    public final ArrayList<View> mDimmingBackgroundViews = new ArrayList<View>();


    /**
     * The filter is kept by reference, so a dim amount set on it anywhere else is seen through
     * this helper too.
     */
    public DimmingHelper(DimmingColorFilter colorFilter) {
        mDimmingColorFilter = colorFilter;
    }

}
