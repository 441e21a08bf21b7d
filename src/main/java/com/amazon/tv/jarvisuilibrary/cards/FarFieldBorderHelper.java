/*
 * Draws a rounded outline just outside a view, stroked with a diagonal gradient and faded in by
 * the selection level. It is stateless apart from one reused paint, so one instance can serve many
 * views.
 */
package com.amazon.tv.jarvisuilibrary.cards;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

import com.amazon.tv.settings.v2.R;

public final class FarFieldBorderHelper
    implements IBorderHelper
{

    public static final int BORDER_COLOR;
    public final Paint mBorderPaint = new Paint();

    /**
     * Stroke width is fixed at 10 px; the alpha taken from BORDER_COLOR is replaced by setAlpha on
     * every draw.
     */
    public FarFieldBorderHelper()
    {
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(10F);
        mBorderPaint.setColor(BORDER_COLOR);
    }

    public final void drawBorder(float selectionLevel, float clickLevel, View view, Canvas canvas)
    {
        int height = view.getMeasuredHeight();
        Resources resources = view.getResources();
        int width = view.getMeasuredWidth();
        float halfBorderWidth = resources.getDimension(R.dimen.border_width) / 2.0F;
        // Alpha is 204 at full selection and 102 at 0.5; below about 0.0025 it rounds to 0 and
        // nothing is drawn.
        int alpha = Math.round(204F * selectionLevel);
        Paint paint = mBorderPaint;
        paint.setAlpha(alpha);
        if (alpha >= 1)
        {
            int startColor = resources.getColor(R.color.border_start_color);
            int colors[] = {
                startColor, resources.getColor(R.color.border_end_color), startColor
            };
            float widthF = width;
            float heightF = height;
            float inset = -halfBorderWidth;
            // Gradient runs from the bottom-right corner, half a border width out, to the
            // top-left, with the start color at both ends and the end color in the middle.
            paint.setShader(new LinearGradient(widthF + halfBorderWidth, heightF + halfBorderWidth, inset, inset, colors, null, Shader.TileMode.CLAMP));
            // The rectangle reaches 5 px past each edge with 6 px corners, whatever the
            // border_width dimension used for the gradient.
            canvas.drawRoundRect(-5F, -5F, widthF + 5F, heightF + 5F, 6F, 6F, paint);
        }
    }

    static 
    {
        BORDER_COLOR = Color.argb(0, 206, 206, 206);
    }
}
