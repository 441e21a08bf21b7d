/*
 * Moves the chrome view to LISTENING when its animator ends or is cancelled, and skips the call
 * when it is already LISTENING, so the state reset and animator cancel are not repeated.
 */
package com.amazon.alexa.voice.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class ChromeOpeningEndListener extends AnimatorListenerAdapter {
    public final AlexaChromeView chromeView;

    public ChromeOpeningEndListener(AlexaChromeView alexaChromeView) {
        chromeView = alexaChromeView;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        super.onAnimationEnd(animator);
        if (!chromeView.voiceChromeState.equals(AlexaChromeView.VoiceChromeState.LISTENING)) {
            chromeView.refreshVoiceChromeState(AlexaChromeView.VoiceChromeState.LISTENING);
            chromeView.postInvalidateOnAnimation();
        }
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        super.onAnimationCancel(animator);
        // Cancel takes the same path as end, so an interrupted opening still lands in LISTENING.
        if (!chromeView.voiceChromeState.equals(AlexaChromeView.VoiceChromeState.LISTENING)) {
            chromeView.refreshVoiceChromeState(AlexaChromeView.VoiceChromeState.LISTENING);
            chromeView.postInvalidateOnAnimation();
        }
    }
}
