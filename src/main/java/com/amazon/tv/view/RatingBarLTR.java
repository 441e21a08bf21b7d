/*
 * A rating bar that always reports layout direction 0, View.LAYOUT_DIRECTION_LTR, and always says
 * its direction can be resolved.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class RatingBarLTR extends RatingBar {
    public RatingBarLTR(Context context, AttributeSet attrs) {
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
