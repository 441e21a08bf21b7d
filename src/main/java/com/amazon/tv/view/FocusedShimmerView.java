/*
 * A single app-wide overlay view that paints the shared glow band into the canvas of whichever
 * tile asks for it. getInstance creates it lazily; a tile lays it out to its own size, then
 * setupAndPlayAnimation records that tile as mParentView, starts the shared gradient sweep
 * attached to this view and installs the gradient as the paint's shader. draw fills the bounds
 * with the additive shader, adds two-pixel highlights along the right and top edges, and fades
 * everything once the band passes the fade start. stopAnimation cancels and detaches the sweep
 * only when this view is the one attached.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.amazon.tv.settings.v2.R;

public final class FocusedShimmerView extends View {
    public static FocusedShimmerView sInstance;
    public View mParentView;
    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG.
     */
    public final Paint mPaint = new Paint(1);
    public BitmapDrawable mEdgeDrawable = null;

    public FocusedShimmerView(Context context) {
        super(context);

        this.mEdgeDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.box_edge_x_y));
        // ADD mode brightens the tile's pixels under the band instead of covering them.
        this.mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.ADD));
    }

    public static FocusedShimmerView getInstance(Context context) {
        if (sInstance == null) {
            // The instance lives in a static field, so it is built from the application context
            // rather than the context of the first caller.
            sInstance = new FocusedShimmerView(context.getApplicationContext());
        }
        return sInstance;
    }

    public final void attemptLayout(int width, int height) {
        // layout is called only when the bounds actually differ, so repeated starts on tiles of
        // the same size cost nothing.
        if (getLeft() != 0 || getRight() != width || getTop() != 0 || getBottom() != height) {
            layout(0, 0, width, height);
        }
    }

    @Override // android.view.View
    public final void draw(Canvas canvas) {
        FocusedShimmerGradient sShimmerGradient;
        if (FocusedShimmerGradient.IS_ENABLED) {
            sShimmerGradient = FocusedShimmerGradient.sShimmerGradient;
        } else {
            sShimmerGradient = null;
        }
        Paint mPaint = this.mPaint;
        // The paint has no shader until the first setupAndPlayAnimation, so nothing is drawn
        // before a sweep has been set up.
        if (mPaint.getShader() != null && sShimmerGradient != null) {
            float alpha;
            float xTranslation = sShimmerGradient.mXTranslation;
            float fadeStartPos = sShimmerGradient.mFadeStartPos;
            if (xTranslation <= fadeStartPos) {
                alpha = 1.0f;
            } else {
                // For example, with a width of 400 the fade starts at 88; at speed 450 and x =
                // 200, alpha = 1 - 1.6 * 112 / 450, about 0.60, which gives a paint alpha of 153,
                // and it reaches 0 at x of about 369.
                alpha = Math.min(Math.max(1.0f - (((xTranslation - fadeStartPos) * 1.6f) / sShimmerGradient.mAverageSpeed), 0.0f), 1.0f);
            }
            setAlpha(alpha);
            mPaint.setAlpha((int) (alpha * 255.0f));
            Drawable mEdgeDrawable = this.mEdgeDrawable;
            mEdgeDrawable.setAlpha((int) (alpha * 255.0f));

            canvas.save();
            int left = getLeft();
            int right = getRight();
            int top = getTop();
            int bottom = getBottom();
            int width = getWidth();
            canvas.clipRect(left, top, right, bottom);
            canvas.drawRect(left, top, right, bottom, mPaint);
            // This is a 2 px strip on the right edge whose vertical position follows the band:
            // with a width of 400 and x = 500 it spans from top + 100 to top + 100 +
            // mRightEdgeHeight.
            mEdgeDrawable.setBounds(right - 2, top + ((int) (xTranslation - width)), right, top + ((int) ((xTranslation - width) + sShimmerGradient.mRightEdgeHeight)));
            mEdgeDrawable.draw(canvas);
            // The narrower clip keeps the top strip out of the right strip's column, so the corner
            // is not brightened twice.
            canvas.clipRect(left, top, right - 2, bottom);
            mEdgeDrawable.setBounds(((int) xTranslation) + left, top, ((int) (sShimmerGradient.mTopEdgeWidth + xTranslation)) + left, top + 2);
            mEdgeDrawable.draw(canvas);
            canvas.restore();
        }
    }

    public View getParentView() {
        return this.mParentView;
    }

    public final void setupAndPlayAnimation(float glowWidth, float maxAlpha, float averageSpeed, View parentView) {
        FocusedShimmerGradient sShimmerGradient;
        if (FocusedShimmerGradient.IS_ENABLED) {
            sShimmerGradient = FocusedShimmerGradient.sShimmerGradient;
        } else {
            sShimmerGradient = null;
        }
        if (sShimmerGradient != null) {
            this.mParentView = parentView;
            sShimmerGradient.setupAndPlayAnimation(this, 45.0f, glowWidth, maxAlpha, averageSpeed, getLeft(), getTop());
            Paint mPaint = this.mPaint;
            // The shader is replaced when the gradient was rebuilt for a new glow width or peak
            // alpha.
            if (mPaint.getShader() == null || !sShimmerGradient.mGradient.equals(mPaint.getShader())) {
                mPaint.setShader(sShimmerGradient.mGradient);
            }
        }
    }

    public final void stopAnimation() {
        FocusedShimmerGradient sShimmerGradient;
        if (FocusedShimmerGradient.IS_ENABLED) {
            sShimmerGradient = FocusedShimmerGradient.sShimmerGradient;
        } else {
            sShimmerGradient = null;
        }
        if (sShimmerGradient != null) {
            View view = sShimmerGradient.mAttachedView;
            if (view == this) {
                sShimmerGradient.mAnimations.cancel();
                // Moving the band back to its start position off the left edge means a draw before
                // the next sweep shows no band inside the bounds.
                sShimmerGradient.mXTranslation = -sShimmerGradient.mTopEdgeWidth;
                sShimmerGradient.setupGradientMatrix();
                sShimmerGradient.mAttachedView = null;
                this.mParentView = null;
            }
        }
    }
}
