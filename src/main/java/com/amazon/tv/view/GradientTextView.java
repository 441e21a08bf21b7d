/*
 * A text view that paints its text with a vertical linear gradient. Each setter and each state or
 * size change calls updateGradient, which rebuilds the shader from the colours for the current
 * drawable state.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view whose text is drawn with a vertical gradient from its text colour (top) to a bottom
 * colour, each taken for the view's current state.
 */
public class GradientTextView extends TextView {
    /** No gradient: the plain text colour. */
    public static final int GRADIENT_NONE = 0;

    /**
     * Any value other than GRADIENT_NONE turns the gradient on.
     */
    public int mGradientStyle = GRADIENT_NONE;
    public ColorStateList mBottomColor;

    public GradientTextView(Context context) {
        super(context);
    }

    public GradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGradientStyle(int style) {
        mGradientStyle = style;
        updateGradient();
    }

    public void setBottomColor(ColorStateList bottomColor) {
        mBottomColor = bottomColor;
        updateGradient();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateGradient();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateGradient();
    }

    void updateGradient() {
        // With no style, no bottom colour or no height yet, the shader is cleared and the plain
        // text colour shows; onSizeChanged calls again once the view has a height.
        if (mGradientStyle == GRADIENT_NONE || mBottomColor == null || getHeight() == 0) {
            getPaint().setShader(null);
            invalidate();
            return;
        }
        int[] state = getDrawableState();
        int top = getTextColors().getColorForState(state, getCurrentTextColor());
        // When the bottom list has no colour for this state it falls back to the top colour, so
        // the text draws flat.
        int bottom = mBottomColor.getColorForState(state, top);
        getPaint().setShader(new LinearGradient(0, 0, 0, getHeight(), top, bottom, Shader.TileMode.CLAMP));
        invalidate();
    }
}
