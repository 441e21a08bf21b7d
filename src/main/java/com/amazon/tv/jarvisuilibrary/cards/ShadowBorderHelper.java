/*
 * Draws a focus effect for a view in two layers: a gradient-stroked rounded border and a shadow
 * drawable stretched around the view. The selection level fades both in. The click level shrinks
 * the view by scaling it, pulls the border inward and makes it more opaque. One instance is shared
 * by many views, so the rectangles, matrix and paint are reused fields, and the gradient shader is
 * cached against the last border size.
 */
package com.amazon.tv.jarvisuilibrary.cards;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import com.amazon.tv.settings.v2.R;

public final class ShadowBorderHelper
    implements IBorderHelper
{

    /**
     * Margins that widen the clip before API 26; the static block sets them to 114 left, 63 top,
     * 63 bottom and 52 right.
     */
    public static final int BOTTOM_MARGIN;
    public static final int LEFT_MARGIN;
    public static final int RIGHT_MARGIN;
    public static final int TOP_MARGIN;
    /**
     * Border inset at full click: 0.08 × 7.5 = 0.6.
     */
    public final float mBorderClickTranslation;
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG, so border edges are anti-aliased.
     */
    public final Paint mBorderPaint = new Paint(1);
    public final Rect mBorderRect;
    public LinearGradient mBorderShader;
    public final Drawable mShadowDrawable;
    public final Rect mShadowRect;
    /**
     * Resting scale; together with mTargetScaleDown a full click renders the view at 1 − 0.08 =
     * 0.92.
     */
    public final float mStartingScale;
    public final float mTargetScaleDown;
    /**
     * Border size the cached shader was built for; compared on each draw to decide whether to
     * rebuild it.
     */
    public float mLastWidth;
    public float mLastHeight;
    public final Matrix mTransformationMatrix;

    public ShadowBorderHelper(Application application)
    {
        mBorderRect = new Rect();
        mShadowRect = new Rect();
        mStartingScale = 1.0F;
        mTargetScaleDown = 0.08F;
        mBorderClickTranslation = 0.08F * 7.5F;
        mTransformationMatrix = new Matrix();
        Resources resources = application.getResources();
        mShadowDrawable = resources.getDrawable(R.drawable.card_shadow, null);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(resources.getDimension(R.dimen.border_width));
    }

    public final void drawBorder(float selectionLevel, float clickLevel, View view, Canvas canvas)
    {
        int height = view.getMeasuredHeight();
        int width = view.getMeasuredWidth();
        // At full selection borderAlpha is round(38.25) = 38 and shadowAlpha is 255; a full click
        // then adds round(216.75) = 217, giving 255.
        int borderAlpha = Math.round(38.25F * selectionLevel);
        int shadowAlpha = Math.round(255F * selectionLevel);
        Resources resources = view.getResources();
        float halfBorderWidth = resources.getDimension(R.dimen.border_width) / 2.0F;
        float clickTranslation;
        float scale;
        Paint paint;
        if (clickLevel != 0.0F)
        {
            // e.g. clickLevel 0.5: scale 1 − 0.04 = 0.96 and clickTranslation 0.6 × 0.5 = 0.3.
            float scaleDown = mTargetScaleDown * clickLevel;
            scale = mStartingScale - scaleDown;
            clickTranslation = mBorderClickTranslation * clickLevel;
            borderAlpha += Math.round(216.75F * clickLevel);
            // Scale follows the click level; releasing to 0 restores the starting scale below.
            view.setScaleX(scale);
            view.setScaleY(scale);
        } else
        {
            clickTranslation = 0.0F;
            view.setScaleX(mStartingScale);
            view.setScaleY(mStartingScale);
        }
        paint = mBorderPaint;
        paint.setAlpha(borderAlpha);
        // Before API 26 the clip is widened so border and shadow can draw outside the view
        if (Build.VERSION.SDK_INT < 26 && (shadowAlpha >= 1 || borderAlpha >= 1))
        {
            int clipLeft = -LEFT_MARGIN;
            int clipTop = -TOP_MARGIN;
            int clipRight = width + RIGHT_MARGIN;
            int clipBottom = height + BOTTOM_MARGIN;
            mBorderRect.set(clipLeft, clipTop, clipRight, clipBottom);
            // REPLACE swaps out the current clip instead of intersecting with it, so the view
            // bounds no longer limit drawing; e.g. a 200×100 view gets a clip from (−114, −63) to
            // (252, 163).
            canvas.clipRect(mBorderRect, Region.Op.REPLACE);
        }
        if (borderAlpha >= 1)
        {
            int startColor = resources.getColor(R.color.border_start_color);
            int colors[] = {
                startColor, resources.getColor(R.color.border_end_color), startColor
            };
            Matrix matrix = mTransformationMatrix;
            // A 0-degree rotation resets the reused matrix to identity before the scale is added.
            matrix.setRotate(0.0F, width / 2, height / 2);
            float borderWidth = halfBorderWidth + (float)width;
            float borderHeight = halfBorderWidth + (float)height;
            // Scales about the origin by (size + clickTranslation) / size; e.g. a view 200 wide
            // with a half border of 2 and clickTranslation 0.6 scales x by 202.6 / 202.
            matrix.postScale((borderWidth + clickTranslation) / borderWidth, (borderHeight + clickTranslation) / borderHeight);
            // The shader is rebuilt only when none exists yet or the border size changed;
            // otherwise the cached one is reused with this draw's matrix.
            if (mBorderShader == null || borderWidth != mLastWidth || borderHeight != mLastHeight)
            {
                mBorderShader = new LinearGradient(borderWidth - clickTranslation, borderHeight - clickTranslation, -halfBorderWidth + clickTranslation, -halfBorderWidth + clickTranslation, colors, null, Shader.TileMode.CLAMP);
            }
            mLastWidth = borderWidth;
            mLastHeight = borderHeight;
            mBorderShader.setLocalMatrix(matrix);
            paint.setShader(mBorderShader);
            float cornerRadius = resources.getDimension(R.dimen.image_border_corner_radius);
            float inset = -halfBorderWidth + clickTranslation;
            // The stroke sits on the view edge, reaches half a border width out, and is pulled in
            // by clickTranslation on each side.
            canvas.drawRoundRect(inset, inset, borderWidth - clickTranslation, borderHeight - clickTranslation, cornerRadius, cornerRadius, paint);
        }
        if (shadowAlpha >= 1)
        {
            int leftOffset;
            int rightOffset;
            int topOffset;
            float bottomOffset;
            // FrameLayout views use their own set of shadow offset dimensions.
            if (view instanceof FrameLayout)
            {
                leftOffset = (int)resources.getDimension(R.dimen.frame_shadow_left_offset);
                rightOffset = (int)resources.getDimension(R.dimen.frame_shadow_right_offset);
                topOffset = (int)resources.getDimension(R.dimen.frame_shadow_top_offset);
                bottomOffset = resources.getDimension(R.dimen.frame_shadow_bottom_offset);
            } else
            {
                leftOffset = (int)resources.getDimension(R.dimen.shadow_left_offset);
                rightOffset = (int)resources.getDimension(R.dimen.shadow_right_offset);
                topOffset = (int)resources.getDimension(R.dimen.shadow_top_offset);
                bottomOffset = resources.getDimension(R.dimen.shadow_bottom_offset);
            }
            // Shadow bounds reach past each edge by the offsets; the bottom offset stays a float
            // until here, where it is truncated like the others.
            int left = -leftOffset;
            int top = -topOffset;
            int right = width + rightOffset;
            int bottom = height + (int)bottomOffset;
            mShadowRect.set(left, top, right, bottom);
            Drawable drawable = mShadowDrawable;
            // Shadow alpha follows only the selection level, not the click level.
            drawable.setAlpha(shadowAlpha);
            drawable.setBounds(mShadowRect);
            drawable.draw(canvas);
        }
    }

    static 
    {
        Color.argb(0, 255, 255, 255);
        // ceil(7.5) = 8 is a lower bound for each margin; each listed margin already exceeds it.
        int minMargin = (int)Math.ceil(7.5F);
        LEFT_MARGIN = Math.max(114, minMargin);
        TOP_MARGIN = Math.max(63, minMargin);
        BOTTOM_MARGIN = Math.max(63, minMargin);
        RIGHT_MARGIN = Math.max(52, minMargin);
    }
}
