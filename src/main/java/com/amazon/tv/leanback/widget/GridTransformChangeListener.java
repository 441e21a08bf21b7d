package com.amazon.tv.leanback.widget;

import com.amazon.tv.leanback.scrolling.LayoutTransform;

/**
 * The layout manager's listener on its transform: each animation step of the transform applies
 * the transforms to the visible items again.
 */
public final class GridTransformChangeListener implements LayoutTransform.TransformChangeListener {
    public final GridLayoutManager layoutManager;

    public GridTransformChangeListener(GridLayoutManager manager) {
        layoutManager = manager;
    }
}
