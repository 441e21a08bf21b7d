/*
 * Sizes an image view from its drawable's aspect ratio: the height comes from the height spec and
 * the width is scaled to match, with normal measuring when there is no drawable.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class CoverImageView extends ImageViewLTR {
    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();

        // Example: heightSize 300 and a drawable that is 200 by 100 give width ceil(300 * 200 /
        // 100) = 600. The width spec is ignored, so the width can exceed what the parent offered.
        if (drawable != null) {
            // Respect only height spec
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

            // Measure width proportionally to height
            int width = (int) Math.ceil((float) heightSize * drawable.getIntrinsicWidth()
                    / drawable.getIntrinsicHeight());

            setMeasuredDimension(width, heightSize);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
