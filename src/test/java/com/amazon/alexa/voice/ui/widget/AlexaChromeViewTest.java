/*
 * Builds an AlexaChromeView from an attribute set carrying only voiceColor, then drives its
 * opening animation by hand and checks that the end of that animation leaves the view listening.
 * After switching to OPENING, the test installs its own animator and animator set on the view's
 * fields, so it decides the animation's end value. The main looper is then advanced so the set
 * runs to its end and its listener fires.
 */
package com.amazon.alexa.voice.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;

import com.amazon.tv.settings.v2.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Alexa voice chrome of settings search: styled from its attributes, opening then listening. */
@RunWith(RobolectricTestRunner.class)
public class AlexaChromeViewTest {

    @Test
    public void opensAndSettlesInListening() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.voiceColor, "#FF00FF00").build();
        AlexaChromeView view = new AlexaChromeView(RuntimeEnvironment.getApplication(), attrs);
        // The color string parses to the same ARGB int, showing the attribute reached
        // backgroundColor.
        assertEquals(0xFF00FF00, view.backgroundColor);
        assertNotNull(view.chromeDrawable);
        assertNotNull(view.leftChromeDrawable);
        // Gives the view a 1000 by 20 size before any animation, so the final draw has bounds.
        view.layout(0, 0, 1000, 20);

        view.refreshVoiceChromeState(AlexaChromeView.VoiceChromeState.OPENING);
        view.openingStateLeftAnimator = ValueAnimator.ofInt(0, 500);
        view.openingStateLeftAnimator.addUpdateListener(new ChromeLeftDistanceUpdateListener(view));
        view.openingStateAnimatorSet = new AnimatorSet();
        view.openingStateAnimatorSet.play(view.openingStateLeftAnimator);
        view.openingStateAnimatorSet.addListener(new ChromeOpeningEndListener(view));
        view.openingStateAnimatorSet.start();
        // One second of idle is longer than the default animator duration, so the set finishes and
        // ChromeOpeningEndListener runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The last update reports the animator's end value, 500.
        assertEquals(500, view.leftAnimatedDistance);
        assertEquals(AlexaChromeView.VoiceChromeState.LISTENING, view.getCurrentState());
        // Draws into a bitmap of the laid-out size; the test passes if drawing in the listening
        // state does not throw.
        view.draw(new Canvas(Bitmap.createBitmap(1000, 20, Bitmap.Config.ARGB_8888)));
    }
}
