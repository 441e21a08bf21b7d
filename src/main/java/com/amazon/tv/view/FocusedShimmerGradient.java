/*
 * Holds one shared diagonal glow band, sShimmerGradient, and the animator that slides it across
 * whichever view is attached. setupAndPlayAnimation stores the angle, speed and padding, rebuilds
 * the Gaussian-alpha LinearGradient only when glow width or peak alpha change, and derives the
 * band's edge lengths and its sweep range and duration from the view's size before starting the
 * animator set. On each frame the animator writes mXTranslation through setXTranslation, and the
 * update listener rebuilds the shader matrix and asks the attached view to redraw. Drawing code
 * reads mXTranslation, mTopEdgeWidth, mRightEdgeHeight and mFadeStartPos to place the band's edges
 * and fade.
 */
package com.amazon.tv.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.amazon.tv.LauncherLibrarySettings;
import com.amazon.tv.animation.DecelerateAccelerateInterpolator;
import com.amazon.tv.config.DeviceInfo;

public final class FocusedShimmerGradient {
    /**
     * False on low-performance devices, and every caller in these views checks it before touching
     * the shared gradient.
     */
    public static boolean IS_ENABLED = !DeviceInfo.getInstance().isLowPerformance();
    public static final FocusedShimmerGradient sShimmerGradient = new FocusedShimmerGradient();

    public final AnimatorSet mAnimations;
    public LinearGradient mGradient;
    public final Matrix mMatrix;
    public final ObjectAnimator mTranslationAnimator;
    public final int[] mAlphaGaussian;
    public float mAverageSpeed;
    public View mAttachedView;
    public float mFadeStartPos;
    public float mGlowWidth;
    public float mLeftCanvasPadding;
    public float mMaxAlpha;
    public float mRightEdgeHeight;
    public float mTheta;
    public float mTopCanvasPadding;
    public float mTopEdgeWidth;
    public float mXTranslation;

    static {
        if (!DeviceInfo.getInstance().isLowPerformance()) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                public final Void doInBackground(Void[] params) {
                    LauncherLibrarySettings.sInstance.getClass();
                    FocusedShimmerGradient.IS_ENABLED = true;
                    Log.d("FocusedShimmerGradient", "Shimmer animation enabled");
                    return null;
                }
            }.execute(new Void[0]);
        }
    }

    public FocusedShimmerGradient() {
        AnimatorSet animatorSet = new AnimatorSet();
        this.mAnimations = animatorSet;
        this.mGradient = null;
        this.mMatrix = new Matrix();
        this.mFadeStartPos = 0.0f;
        this.mLeftCanvasPadding = 0.0f;
        this.mTopCanvasPadding = 0.0f;
        this.mXTranslation = 0.0f;
        this.mTheta = 45.0f;
        this.mGlowWidth = 400.0f;
        this.mAttachedView = null;
        this.mAverageSpeed = 100.0f;
        this.mMaxAlpha = 21.0f;
        // The 0 to 1 range is only a starting value, because setupAndPlayAnimation replaces it
        // with the real sweep range through setFloatValues.
        ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(this, "XTranslation", 0.0f, 1.0f);
        this.mTranslationAnimator = translationAnimator;
        translationAnimator.setRepeatMode(ValueAnimator.RESTART);
        // With RESTART and 15 repeats, the band sweeps from the left edge 16 times in all and then
        // stops.
        translationAnimator.setRepeatCount(15);
        translationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override // android.animation.ValueAnimator.AnimatorUpdateListener
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                FocusedShimmerGradient focusedShimmerGradient = FocusedShimmerGradient.this;
                focusedShimmerGradient.setupGradientMatrix();
                View view = focusedShimmerGradient.mAttachedView;
                if (view != null && FocusedShimmerGradient.IS_ENABLED) {
                    view.postInvalidateOnAnimation();
                }
            }
        });
        animatorSet.play(translationAnimator);
        // An interpolator set on the AnimatorSet is applied to its child animators, so it replaces
        // the translation animator's own.
        animatorSet.setInterpolator(new DecelerateAccelerateInterpolator());
        int[] alphaGaussian = new int[64];
        this.mAlphaGaussian = alphaGaussian;
        setupColorGaussian(this.mMaxAlpha);
        LinearGradient linearGradient = new LinearGradient(0.0f, 0.0f, this.mGlowWidth, 0.0f, alphaGaussian, null, Shader.TileMode.CLAMP);
        this.mGradient = linearGradient;
    }

    public final void setupAndPlayAnimation(View view, float theta, float glowWidth, float maxAlpha, float averageSpeed, float leftCanvasPadding, float topCanvasPadding) {
        AnimatorSet animatorSet = this.mAnimations;
        // Only one view can use the shared gradient at a time, so any sweep still running is
        // cancelled before its fields are overwritten.
        animatorSet.cancel();
        if (!IS_ENABLED) {
            return;
        }
        this.mTheta = theta;
        this.mAverageSpeed = averageSpeed;
        this.mLeftCanvasPadding = leftCanvasPadding;
        this.mTopCanvasPadding = topCanvasPadding;
        // The new peak is compared with the old mMaxAlpha, so this must run before mMaxAlpha is
        // updated below.
        if (this.mMaxAlpha != maxAlpha) {
            setupColorGaussian(maxAlpha);
        }
        if (this.mGlowWidth != glowWidth || this.mMaxAlpha != maxAlpha) {
            this.mGlowWidth = glowWidth;
            this.mMaxAlpha = maxAlpha;
            // A LinearGradient fixes its colours and end point when it is built, so a new one is
            // needed; callers must re-read mGradient, as FocusedShimmerView does.
            this.mGradient = new LinearGradient(0.0f, 0.0f, this.mGlowWidth, 0.0f, this.mAlphaGaussian, null, Shader.TileMode.CLAMP);
        }
        float width = view.getWidth();
        float height = view.getHeight();
        this.mAttachedView = view;
        this.mFadeStartPos = width * 0.22f;
        double radians = Math.toRadians(this.mTheta);
        // For example, with a glow width of 330 at 45 degrees, the band's top edge is 330 /
        // 0.7071, about 466.7 px wide.
        this.mTopEdgeWidth = (float) (this.mGlowWidth / Math.cos(radians));
        // The end position adds the horizontal run height / tan(theta) to the width, so the tilted
        // band also clears the lower rows; a 400x200 view at 45 degrees gives 600.
        float tan = width + (height / ((float) Math.tan(radians)));
        // The sweep covers the distance from -mTopEdgeWidth to the end position, so (466.7 + 600)
        // / 450 gives about 2.37 s, which becomes 2370 ms.
        float durationSeconds = (this.mTopEdgeWidth + tan) / this.mAverageSpeed;
        // Small views are given at least one second per sweep.
        if (durationSeconds < 1.0f) {
            durationSeconds = 1.0f;
        }
        this.mXTranslation = -this.mTopEdgeWidth;
        setupGradientMatrix();
        ObjectAnimator objectAnimator = this.mTranslationAnimator;
        objectAnimator.setFloatValues(-this.mTopEdgeWidth, tan);
        objectAnimator.setDuration((long) (durationSeconds * 1000.0f));
        objectAnimator.setStartDelay(30L);
        // At 45 degrees with a glow width of 330 this also comes to about 466.7 px, the length of
        // the highlight on the right edge.
        this.mRightEdgeHeight = (float) (this.mGlowWidth / Math.sin(radians));
        if (IS_ENABLED) {
            if (this.mAttachedView == null) {
                throw new IllegalStateException("startAnimation() called with no view attached");
            }
            this.mXTranslation = -this.mTopEdgeWidth;
            setupGradientMatrix();
            animatorSet.start();
            this.mAttachedView.postInvalidateOnAnimation();
        }
    }

    // White colour stops whose alpha follows a Gaussian curve; both ends fully transparent.
    public final void setupColorGaussian(float maxAlpha) {
        int i = 0;
        while (true) {
            int[] alphaGaussian = this.mAlphaGaussian;
            if (i < 64) {
                double d = i - 32;
                // For example, with maxAlpha 21 the centre stop at i = 32 gets alpha 21, and i =
                // 22 (d = -10) gets exp(-100/190) * 21, about 12.4, which becomes 12.
                alphaGaussian[i] = (((int) (Math.exp(((-d) * d) / 190) * maxAlpha)) << 24) + 16777215;
                i++;
            } else {
                // CLAMP repeats the end colours beyond the gradient, so zeroing both ends keeps
                // everything outside the band untinted.
                alphaGaussian[0] = 0;
                alphaGaussian[63] = 0;
                return;
            }
        }
    }

    // The translation animator sets "XTranslation" by name, through this setter.
    public final void setXTranslation(float xTranslation) {
        this.mXTranslation = xTranslation;
    }

    public final void setupGradientMatrix() {
        Matrix matrix = this.mMatrix;
        // setRotate overwrites what getLocalMatrix copied, so the matrix is rebuilt from the
        // rotation and translation alone on every call.
        this.mGradient.getLocalMatrix(matrix);
        matrix.setRotate(this.mTheta);
        // The rotation is applied first, so the translation moves the already tilted band along
        // the x axis of the view, offset by the padding it was given.
        matrix.postTranslate(this.mXTranslation + this.mLeftCanvasPadding, this.mTopCanvasPadding);
        this.mGradient.setLocalMatrix(matrix);
    }
}
