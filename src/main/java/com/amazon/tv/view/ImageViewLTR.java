/*
 * Keeps an image from being mirrored by reporting its layout direction as resolvable and always
 * left-to-right, whatever the parent or locale sets.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

// Always lays out left-to-right
public class ImageViewLTR extends ImageView
{
    public ImageViewLTR(final Context context, final AttributeSet attrs) {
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
