/*
 * A FrameLayout that always reports left-to-right layout direction, whatever the locale.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FrameLayoutLTR extends FrameLayout {
    public FrameLayoutLTR(Context context) {
        super(context);
    }

    public FrameLayoutLTR(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrameLayoutLTR(Context context, AttributeSet attrs, int defStyle) {
        // The defStyle argument is ignored, and -1 is passed as the default style attribute.
        super(context, attrs, -1);
    }

    @Override
    public final boolean canResolveLayoutDirection() {
        return true;
    }

    @Override
    public int getLayoutDirection() {
        return LAYOUT_DIRECTION_LTR;
    }
}
