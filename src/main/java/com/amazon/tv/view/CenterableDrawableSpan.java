package com.amazon.tv.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * A copy of the DrawableSpan, but which centers the drawable vertically instead of aligning its
 * bottom with the start of the descent of the text.
 */
public final class CenterableDrawableSpan extends DynamicDrawableSpan {

    public final Drawable mDrawable;
    public final Paint.FontMetricsInt mFontMetrics;

    public CenterableDrawableSpan(Drawable drawable) {
        super(DynamicDrawableSpan.ALIGN_BASELINE);
        mDrawable = drawable;
        mFontMetrics = new Paint.FontMetricsInt();
    }

    @Override
    public Drawable getDrawable() {
        return mDrawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
            int bottom, Paint paint) {
        canvas.save();

        // Find the center of the line-height:
        paint.getFontMetricsInt(mFontMetrics);
        // Ascent is negative, so negating it gives the height above the baseline; ascent -20 and
        // descent 6 give a line center of 13.
        final float lineCenter = ((float) (mFontMetrics.ascent * -1) + mFontMetrics.descent) * 0.5f;

        // Find the center of the drawable:
        final float drawableCenter = mDrawable.getBounds().height() * 0.5f;

        // Align the drawable with the center of the line-height:
        float transY = bottom - lineCenter - drawableCenter;

        canvas.translate(x, transY);
        mDrawable.draw(canvas);
        canvas.restore();
    }

}
