package com.amazon.tv.leanback.widget;

import com.amazon.tv.leanback.scrolling.LayoutTransform;

/**
 * The layout manager's listener on its transform: each animation step of the transform applies
 * the transforms to the visible items again.
 */
public final class GridLayoutManager$1 implements LayoutTransform.TransformChangeListener {
    public final GridLayoutManager this$0;

    public GridLayoutManager$1(GridLayoutManager manager) {
        this$0 = manager;
    }
}
