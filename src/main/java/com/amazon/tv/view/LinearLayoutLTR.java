/*
 * Keeps child order and gravity from being mirrored under right-to-left settings by always
 * reporting a resolvable left-to-right direction.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

// Always lays out left-to-right
public class LinearLayoutLTR extends LinearLayout
{
    public LinearLayoutLTR(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public final boolean canResolveLayoutDirection() {
        return true;
    }
    
    @Override
    public int getLayoutDirection() {
        // 0 is View.LAYOUT_DIRECTION_LTR.
        return 0;
    }
}
