/*
 * A relative layout fixed to left-to-right: getLayoutDirection always returns 0,
 * View.LAYOUT_DIRECTION_LTR, and canResolveLayoutDirection always returns true.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutLTR extends RelativeLayout {
    public RelativeLayoutLTR(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutDirection() {
        return 0;
    }

    @Override
    public final boolean canResolveLayoutDirection() {
        return true;
    }
}
