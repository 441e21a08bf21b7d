/*
 * Draws a dark radial background with a shaded right-angled triangle in each corner of the view,
 * the triangles sized from the canvas width.
 */
package com.amazon.tv.settings.v2.tv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class OverscanView extends View {

    public final Paint mPaintBack = new Paint();
    public final Paint mPaintLeft = new Paint();
    public final Paint mPaintRight = new Paint();
    public final RadialGradient mGradientBack;
    public final RectF mRect;
    public final Path mPath;

    public OverscanView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaintBack.setDither(true);
        mPaintLeft.setDither(true);
        mPaintRight.setDither(true);
        mGradientBack = new RadialGradient(
                0.25f, // center x
                0.25f, // center y
                100.0f, // radius
                Color.rgb(22, 28, 34),
                Color.rgb(14, 14, 15),
                Shader.TileMode.CLAMP
        );
        mRect = new RectF();
        mPath = new Path();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final int w = canvas.getWidth();
        final int h = canvas.getHeight();
        // size of the corner triangles, relative to the width
        final int r = Math.round(0.122395836f * w);
        mPaintBack.setShader(mGradientBack);
        // The left shader ramps from the start to the end colour between x = 0 and r, the right
        // one between w - r and w (1685 to 1920 for w = 1920); MIRROR reverses the ramp beyond
        // those ends.
        mPaintLeft.setShader(new LinearGradient(
                0.0f, // x0
                0.0f, // y0
                r, // x1
                0.0f, // y1
                Color.rgb(57, 61, 65), // start
                Color.rgb(65, 70, 74), // end
                Shader.TileMode.MIRROR
        ));
        mPaintRight.setShader(new LinearGradient(
                w - r, // x0
                0.0f, // y0
                w, // x1
                0.0f, // y1
                Color.rgb(57, 61, 65), // start
                Color.rgb(65, 70, 74), // end
                Shader.TileMode.MIRROR
        ));
        mRect.set(0.0f, 0.0f, w, h);
        // The background goes down first so the triangles paint over it.
        canvas.drawRect(mRect, mPaintBack);

        // rewind clears the shared path before each triangle while keeping its storage, and each
        // outline returns to its start point.
        mPath.rewind();
        mPath.moveTo(0.0f, 0.0f);
        mPath.lineTo(r, 0.0f);
        mPath.lineTo(0.0f, r);
        mPath.lineTo(0.0f, 0.0f);
        canvas.drawPath(mPath, mPaintLeft);

        mPath.rewind();
        mPath.moveTo(w - r, 0.0f);
        mPath.lineTo(w, 0.0f);
        mPath.lineTo(w, r);
        mPath.lineTo(w - r, 0.0f);
        canvas.drawPath(mPath, mPaintRight);

        mPath.rewind();
        // The bottom triangles reuse the top paints, so the right shader shades both right corners
        // and the left shader both left ones.
        mPath.moveTo(w, h - r);
        mPath.lineTo(w, h);
        mPath.lineTo(w - r, h);
        mPath.lineTo(w, h - r);
        canvas.drawPath(mPath, mPaintRight);

        mPath.rewind();
        mPath.moveTo(0.0f, h - r);
        mPath.lineTo(r, h);
        mPath.lineTo(0.0f, h);
        mPath.lineTo(0.0f, h - r);
        canvas.drawPath(mPath, mPaintLeft);

    }
}
