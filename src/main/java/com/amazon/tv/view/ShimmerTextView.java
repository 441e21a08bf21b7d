/*
 * Paints its text through a radial gradient that sweeps across it in a loop. setText sizes the
 * gradient from the text's width and builds a Coast animation for the sweep. onDraw shifts the
 * gradient by the animation's current value each frame and keeps redrawing until clearAnimation
 * removes the shader. The gradient runs from the dim colour at its centre to the current text
 * colour at its edge, and sMaxTextLength, shared by every instance, ties the sweep's duration to
 * the screen width.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;


import com.amazon.tv.animation.Animation;
import com.amazon.tv.animation.Coast;
import com.amazon.tv.animation.Linear;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.util.FrameTime;

import com.amazon.tv.UnhandledException;

public class ShimmerTextView extends FontableTextView {
    public Coast mAnimation;
    public final Matrix mTextMatrix = new Matrix();
    public RadialGradient mShader;
    public int mDimColor;
    public boolean mStartAnimation = true;
    /**
     * Set once from the first instance's display width in pixels and kept for all later ones.
     */
    public static float sMaxTextLength = 0.0f;

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ShimmerTextView);
        // Index 0 gives the dim colour and index 1 whether the sweep starts on its own; they
        // default to the text_shimmer_dim_color resource and true.
        this.mDimColor = ta != null ? ta.getColor(0, context.getResources().getColor(R.color.text_shimmer_dim_color)) : context.getResources().getColor(R.color.text_shimmer_dim_color);
        this.mStartAnimation = ta == null || ta.getBoolean(1, true);
        // Running setText again now that mDimColor and mStartAnimation are read builds the
        // gradient with them for text set from attributes.
        setText(getText());
        if (sMaxTextLength == 0.0f) {
            sMaxTextLength = context.getResources().getDisplayMetrics().widthPixels;
        }
        ta.recycle();
    }

    public void setDimColor(int color) {
        this.mDimColor = color;
    }

    @Override
    public final void clearAnimation() {
        super.clearAnimation();
        if (this.mAnimation != null) {
            this.mAnimation = null;
        }
        getPaint().setShader(null);
    }

    @Override
    public final void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        if (text != null && text.length() > 0) {
            try {
                CharSequence textToAnimate = getText();
                Rect bounds = new Rect();
                getPaint().getTextBounds(textToAnimate.toString(), 0, textToAnimate.length(), bounds);
                float width = bounds.width();
                if (width <= 0.0f) {
                    Log.e("ShimmerTextView", String.format("Bounds of non-empty text was %s. Skipping shimmer.", Float.valueOf(width)));
                } else {
                    int[] colors = {this.mDimColor, getCurrentTextColor()};
                    // The radius is 0.4 of the width, and the sweep runs from one radius left of
                    // the text to one radius past its right edge: width 500 gives radius 200,
                    // start -200 and distance 900.
                    float radius = 0.4f * width;
                    this.mShader = new RadialGradient(0.0f, bounds.height(), radius, colors, (float[]) null, Shader.TileMode.CLAMP);
                    float start = radius * (-1.0f);
                    float distance = width - (2.0f * start);
                    float duration = 3.0f;
                    if (sMaxTextLength > 0.0f) {
                        // Duration is 3 plus 8 per screen width of travel: distance 900 on a
                        // 1920-pixel screen gives 3 + 3.75 = 6.75, and speed 900 / 6.75 ≈ 133.3.
                        duration = 3.0f + distance / sMaxTextLength * 8.0f;
                    }
                    float speed = distance / duration;
                    if (this.mAnimation != null) {
                        this.mAnimation = null;
                    }
                    getPaint().setShader(null);
                    this.mAnimation = new Coast(new Linear(speed, start), duration, 0);
                    // When mStartAnimation is false the shader stays off the paint, and onDraw
                    // animates only while the paint carries a shader.
                    if (this.mStartAnimation) {
                        if (this.mShader != null) {
                            getPaint().setShader(this.mShader);
                        }
                        Animation animation = this.mAnimation;
                        if (animation != null) {
                            // Zeroing the animation clocks restarts it, stamping the raw time from
                            // FrameTime unless mFrameLock is set.
                            animation.mAnimTimeNs = 0L;
                            animation.mFrameTimeNs = 0L;
                            animation.mRawTimeNs = !animation.mFrameLock ? FrameTime.getNanos() : 0L;
                        }
                        invalidate();
                    }
                }
            } catch (Throwable e) {
                UnhandledException.onException("ShimmerTextView", e);
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (this.mAnimation != null && getPaint().getShader() != null) {
            Shader shader = getPaint().getShader();
            shader.getLocalMatrix(this.mTextMatrix);
            this.mTextMatrix.setTranslate(this.mAnimation.update(), 0.0f);
            getPaint().getShader().setLocalMatrix(this.mTextMatrix);
            // A finished animation gets its clocks reset, so the sweep loops.
            if (this.mAnimation.isComplete()) {
                Animation animation = this.mAnimation;
                animation.mAnimTimeNs = 0L;
                animation.mFrameTimeNs = 0L;
                animation.mRawTimeNs = !animation.mFrameLock ? FrameTime.getNanos() : 0L;
            }
            // Invalidating on every draw keeps frames coming for as long as the shader is on the
            // paint.
            invalidate();
        }
        super.onDraw(canvas);
    }
}
