/*
 * Builds linear fade and fade-plus-slide animators. The overlay service runs them on its root view
 * when the drawer appears or disappears, and on page views when pages switch. Every animator uses
 * the duration fixed at construction: 200 ms by default, or 50 ms through the int constructor.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlaylib;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public final class OverlayAnimations {

    /**
     * Milliseconds applied to every animator this instance creates.
     */
    public final long mDuration;

    public OverlayAnimations() {
        mDuration = 200L;
    }

    // For the purposes of page switch animations which are going to be nested within the overlay screen entry/exit, and not total overlay screen entry/exit.
    public OverlayAnimations(int overlayManagerCallInstance) {
        // The argument is ignored; only choosing this constructor matters.
        mDuration = 50L;
    }

    public final ObjectAnimator fadeInAnimator(View rootLayout) {
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(rootLayout, "alpha", 0f, 1f);
        fadeAnimator.setDuration(mDuration);
        fadeAnimator.setInterpolator(new LinearInterpolator());
        return fadeAnimator;
    }

    public final ObjectAnimator fadeOutAnimator(View rootLayout) {
        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(rootLayout, "alpha", 1f, 0f);
        fadeAnimator.setDuration(mDuration);
        fadeAnimator.setInterpolator(new LinearInterpolator());
        return fadeAnimator;
    }

    public final AnimatorSet fadeAndSlideInAnimator(View rootLayout) {
        ObjectAnimator fadeAnimator = fadeInAnimator(rootLayout);

        // Starts 100 pixels right of the resting position and moves left to 0, so with the fade
        // the view enters from the right, matching the right-gravity drawer.
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(rootLayout, "translationX", 100f, 0f);
        slideAnimator.setDuration(mDuration);
        slideAnimator.setInterpolator(new LinearInterpolator());

        AnimatorSet animationSet = new AnimatorSet();
        // Both animators share mDuration, so the fade and slide begin and end together.
        animationSet.playTogether(fadeAnimator, slideAnimator);

        return animationSet;
    }

    public final AnimatorSet fadeAndSlideOutAnimator(View rootLayout) {
        ObjectAnimator fadeAnimator = fadeOutAnimator(rootLayout);

        // Mirror of the slide-in: moves from 0 to 100 pixels right while fading out.
        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(rootLayout, "translationX", 0f, 100f);
        slideAnimator.setDuration(mDuration);
        slideAnimator.setInterpolator(new LinearInterpolator());

        AnimatorSet animationSet = new AnimatorSet();
        animationSet.playTogether(fadeAnimator, slideAnimator);

        return animationSet;
    }
}
