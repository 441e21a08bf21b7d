package com.amazon.tv.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.amazon.tv.animation.Arrive;
import com.amazon.tv.util.Releasable;

/** Drawable that fades between two drawables */
public final class FadeInBackgroundDrawable extends Drawable implements Releasable {
    private final Drawable mFrom;
    private final Drawable mTo;
    private final DimmingColorFilter mDimmingColorFilter;
    private final boolean mDimByDefault;
    private Arrive mFadeInBackgroundAnimation;

    /**
     * Starts a fade from the "from" drawable to the "to" drawable. When dimByDefault is set, the
     * "to" drawable is tinted by a dimming filter at 0.75 before the first frame is drawn.
     */
    public FadeInBackgroundDrawable(Drawable from, Drawable to, boolean dimByDefault) {
        mFrom = from;
        mTo = to;
        mDimmingColorFilter = new DimmingColorFilter(1.0f);
        mDimByDefault = dimByDefault;
        if (mDimByDefault) {
            mDimmingColorFilter.setDimmedAmount(0.75f);
            mTo.setColorFilter(mDimmingColorFilter.getColorFilter(255));
        }
        // The last argument is still null at this point, so this always builds a fresh transition.
        mFadeInBackgroundAnimation = Arrive.transition(1.0f, 0.0f, 1.0f, 0.0f, mFadeInBackgroundAnimation);
    }

    @Override
    public final void draw(Canvas canvas) {
        // Either pull the alpha from the animation or just set it to opaque.
        final int alpha;
        // The alpha is read before the completion check, so the final frame still uses the
        // animation's last value.
        if (mFadeInBackgroundAnimation != null) {
            // Scale the animation value to an alpha value.
            alpha = (int) (mFadeInBackgroundAnimation.update() * 255.0f);
        } else {
            // If there is no animation, draw the destination drawable fully opaque.
            alpha = 255;
        }
        // If the animation is complete release it.
        if (mFadeInBackgroundAnimation != null && mFadeInBackgroundAnimation.isComplete()) {
            // Releasing here and setting the field to null makes every later frame draw only the
            // destination at alpha 255.
            mFadeInBackgroundAnimation.release();
            mFadeInBackgroundAnimation = null;
        }
        // If there is an animation (that isn't done) draw the source drawable.
        if (mFadeInBackgroundAnimation != null && !mFadeInBackgroundAnimation.isComplete()) {
            // The source is drawn first so that the destination, still partly transparent, is
            // blended over it.
            mFrom.setBounds(getBounds());
            mFrom.draw(canvas);
        }
        // Always draw the destination drawable, with whatever alpha we calculated before hand.
        mTo.setBounds(getBounds());
        // The animation value is scaled to 0..255. For example, 0.5 gives (int) 127.5 = 127.
        mTo.setAlpha(alpha);
        mTo.draw(canvas);
        // If the animation isn't done, redraw this drawable to continue the animation.
        if (mFadeInBackgroundAnimation != null && !mFadeInBackgroundAnimation.isComplete()) {
            // This schedules another draw, so the fade keeps advancing without any outside
            // trigger.
            invalidateSelf();
        }
    }

    @Override
    public final void setAlpha(int alpha) {
        // Empty stub.
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        // Empty stub.
    }

    @Override
    public final int getOpacity() {
        // The destination is usually drawn with partial alpha, so the result cannot be reported as
        // opaque.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void release() {
        // This is safe to call more than once, and draw() afterwards shows only the destination at
        // full alpha.
        if (mFadeInBackgroundAnimation != null) {
            mFadeInBackgroundAnimation.release();
            mFadeInBackgroundAnimation = null;
        }
    }
}
