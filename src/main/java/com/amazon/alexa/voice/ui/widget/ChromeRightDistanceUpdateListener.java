/*
 * Feeds each integer frame of an animator into the chrome view's right drawable center and
 * requests a redraw, since the setter does not invalidate.
 */
package com.amazon.alexa.voice.ui.widget;

import android.animation.ValueAnimator;

public final class ChromeRightDistanceUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final AlexaChromeView chromeView;

    public ChromeRightDistanceUpdateListener(AlexaChromeView alexaChromeView) {
        chromeView = alexaChromeView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int intValue = (Integer) valueAnimator.getAnimatedValue();
        chromeView.setRightAnimatedDistance(intValue);
        chromeView.postInvalidateOnAnimation();
    }
}
