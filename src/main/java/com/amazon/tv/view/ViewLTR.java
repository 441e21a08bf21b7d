/*
 * A plain view that always reports left-to-right layout direction (0, View.LAYOUT_DIRECTION_LTR)
 * and always says its direction can be resolved.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ViewLTR extends View {
    public ViewLTR(Context context, AttributeSet attrs) {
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
