package com.amazon.tv.keyboardlibrary;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 *  an ImageSpan with drawables vertically centered align with string
 */

public class CenteredImageSpan extends ImageSpan {
    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Moves the drawable's vertical center to the text center: (2y + descent + ascent) / 2 is
        // the midpoint between ascent and descent. For example, y=100, ascent=-30, descent=10
        // gives 90, minus half a 40px height gives 70.
        int transY = (int) ((y * 2 + metrics.descent + metrics.ascent) / 2f - (drawable.getBounds().bottom / 2));
        // save/restore keeps the translation from affecting later spans drawn on the same canvas.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * Set alpha to drawable.
     * @param alpha 0-255, 0 is fully transparent, 255 is fully opaque.
     */
    public void setAlpha(int alpha) {
        getDrawable().setAlpha(alpha);
    }
}
