/*
 * Feeds each integer frame of an animator into the left drawable's opening alpha and requests a
 * redraw, because the setter does not.
 */
package com.amazon.alexa.voice.ui.widget;

import android.animation.ValueAnimator;

public final class ChromeOpacityUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final AlexaChromeView chromeView;

    public ChromeOpacityUpdateListener(AlexaChromeView alexaChromeView) {
        chromeView = alexaChromeView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        int intValue = (Integer) valueAnimator.getAnimatedValue();
        chromeView.setOpeningOpacityValue(intValue);
        chromeView.postInvalidateOnAnimation();
    }
}
