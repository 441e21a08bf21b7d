/*
 * Fills the view with a dark radial gradient, then draws the shared path with the left and right
 * paints.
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

public class OverscanDisabledView extends View {

    public final Paint mPaintBack = new Paint();
    public final Paint mPaintLeft = new Paint();
    public final Paint mPaintRight = new Paint();
    public final RadialGradient mGradientBack;
    public final RectF mRect;
    public final Path mPath;

    public OverscanDisabledView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaintBack.setDither(true);
        mPaintLeft.setDither(true);
        mPaintRight.setDither(true);
        // The gradient is in pixel units, centred near the top-left corner with a 100 px radius;
        // CLAMP gives every pixel farther out the end colour rgb(14, 14, 15), so on a 1920 by 1080
        // canvas almost the whole view is that colour.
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
        mPaintBack.setShader(mGradientBack);
        // These shaders are rebuilt on every draw; both gradients here start and end at the same
        // point.
        mPaintLeft.setShader(new LinearGradient(
                0.0f, // x0
                0.0f, // y0
                0.0f, // x1
                0.0f, // y1
                Color.rgb(57, 61, 65), // start
                Color.rgb(65, 70, 74), // end
                Shader.TileMode.MIRROR
        ));
        mPaintRight.setShader(new LinearGradient(
                w, // x0
                0.0f, // y0
                w, // x1
                0.0f, // y1
                Color.rgb(57, 61, 65), // start
                Color.rgb(65, 70, 74), // end
                Shader.TileMode.MIRROR
        ));
        // The rectangle spans the whole canvas and is reused across draws instead of being
        // allocated each time.
        mRect.set(0.0f, 0.0f, w, h);
        canvas.drawRect(mRect, mPaintBack);
        // mPath is created empty and this class adds no segments to it, so only the background
        // shows.
        canvas.drawPath(mPath, mPaintLeft);
        canvas.drawPath(mPath, mPaintRight);
    }
}
