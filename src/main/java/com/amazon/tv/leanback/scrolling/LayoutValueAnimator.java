package com.amazon.tv.leanback.scrolling;

import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

/**
 * Provides a way to efficiently reuse animation objects whenever new animations
 * are required.
 */
public abstract class LayoutValueAnimator {

  public final ValueAnimator mValueAnimator;
  public final ValueAnimator.AnimatorUpdateListener mAnimatorListener;

  /**
   * The full 0..1 range maps to mMaximumDuration of 250 ms.
   */
  public final float mDefaultEndValue = 1.0f;
  public final float mDefaultStartValue = 0.0f;
  public final int mMaximumDuration = 250;

  /**
   * Creates a new value animator whose value ranges from 0.0 to 1.0 and which
   * reports updates to the specified listener.
   */
  public LayoutValueAnimator(final ValueAnimator.AnimatorUpdateListener animatorListener) {

    final ValueAnimator animator =
        ValueAnimator.ofFloat(mDefaultStartValue, mDefaultEndValue);
    mValueAnimator = animator;
    mAnimatorListener = animatorListener;
  }

  /**
   * Executes the animation transforming the specified start value to the
   * specified end value.
   */
  public final void animate(final float startValue, final float endValue) {

    final ValueAnimator animator = mValueAnimator;
    // Stops any running animation before it is reused.
    animator.cancel();
    // Removed before the early return so an empty animation cannot report updates.
    animator.removeAllUpdateListeners();

    // Equal values need no animation, and the listener stays detached.
    if (startValue == endValue) {
      return;
    }

    // the duration is proportional to the covered part of the full range
    final float totalRange = mDefaultEndValue - mDefaultStartValue;
    final float partialRange = endValue - startValue;
    final float percentage = partialRange * mMaximumDuration / totalRange;
    // Example: animating 1.0 to 0.0 takes 250 ms; 0.4 to 0.0 takes 100 ms.
    final int updatedTime = (int) Math.abs(percentage);
    animator.setFloatValues(startValue, endValue);
    animator.setInterpolator(new DecelerateInterpolator(1.72f));
    animator.setDuration(updatedTime);
    animator.addUpdateListener(mAnimatorListener);
    animator.start();
  }
}
