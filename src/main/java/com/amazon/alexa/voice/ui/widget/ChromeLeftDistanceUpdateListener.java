/*
 * Feeds each integer frame of an animator into the chrome view's left drawable center and requests
 * a redraw, since the setter does not invalidate.
 */
package com.amazon.alexa.voice.ui.widget;

import android.animation.ValueAnimator;

public final class ChromeLeftDistanceUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final AlexaChromeView chromeView;

    public ChromeLeftDistanceUpdateListener(AlexaChromeView alexaChromeView) {
        chromeView = alexaChromeView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        // The animator must produce Integer values, or this cast fails.
        int intValue = (Integer) valueAnimator.getAnimatedValue();
        chromeView.setLeftAnimatedDistance(intValue);
        chromeView.postInvalidateOnAnimation();
    }
}
