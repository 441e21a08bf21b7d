/*
 * Draws a voice glow bar along the bottom of the view whose shape follows a VoiceChromeState. In
 * OPENING two side drawables sit at positions pushed in by external animator listeners. In
 * LISTENING, THINKING and RESPONDING one centered drawable is sized by renderLevel or stretched
 * and faded, and IDLE draws nothing. refreshVoiceChromeState switches the state, resets
 * renderLevel and stops the opening animators, and most setters that change the picture schedule a
 * redraw on the next animation frame.
 */
package com.amazon.alexa.voice.ui.widget;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

import com.amazon.alexa.voice.ui.chrome.R;

public final class AlexaChromeView extends View {
    public Drawable chromeDrawable;
    public int backgroundColor;
    public Drawable leftChromeDrawable;
    public Drawable rightChromeDrawable;
    /**
     * At 0, LISTENING uses 0.75 of the view width, and at 1 the drawable's intrinsic width; reset
     * to 0 on each state change.
     */
    public float renderLevel;
    /**
     * Horizontal centers, in pixels, of the left and right opening drawables.
     */
    public int leftAnimatedDistance;
    public int rightAnimatedDistance;
    public int openingOpacityValue;
    public int responseOpacityValue;
    public int thinkingOpacityAnimatedDistance;
    public VoiceChromeState voiceChromeState;
    public ValueAnimator openingStateLeftAnimator;
    public ValueAnimator openingStateRightAnimator;
    public ValueAnimator openingStateOpacityAnimator;
    public AnimatorSet openingStateAnimatorSet;

    public enum VoiceChromeState {
        OPENING,
        LISTENING,
        THINKING,
        RESPONDING,
        IDLE
    }

    static {
        // Exposes renderLevel through the private accessors so an animator can read and write it
        // by property.
        new Property<AlexaChromeView, Float>(Float.class, "renderLevel") {
            @Override
            public final Float get(AlexaChromeView alexaChromeView) {
                return alexaChromeView.getRenderLevel();
            }

            @Override
            public final void set(AlexaChromeView alexaChromeView, Float f) {
                alexaChromeView.setRenderLevel(f);
            }
        };
    }

    public AlexaChromeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        voiceChromeState = VoiceChromeState.IDLE;
        // The typed array is recycled even if a read throws, and a missing color falls back to the
        // given default.
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.ChromeView, 0, 0);
        try {
            chromeDrawable = obtainStyledAttributes.getDrawable(R.styleable.ChromeView_voiceChrome);
            backgroundColor = obtainStyledAttributes.getColor(R.styleable.ChromeView_voiceColor, -14855178);
        } finally {
            obtainStyledAttributes.recycle();
        }
        // Bundled glow drawables fill any slot the attributes left empty; the side drawables have
        // no attribute and always come from resources.
        if (chromeDrawable == null) {
            chromeDrawable = context.getResources().getDrawable(R.drawable.ctr_voice_chrome_glow, context.getTheme());
        }
        if (leftChromeDrawable == null) {
            leftChromeDrawable = context.getResources().getDrawable(R.drawable.ctr_voice_chrome_glow_left, context.getTheme());
        }
        if (rightChromeDrawable == null) {
            rightChromeDrawable = context.getResources().getDrawable(R.drawable.ctr_voice_chrome_glow_right, context.getTheme());
        }
    }

    private float getRenderLevel() {
        return renderLevel;
    }

    /**
     * Redraws only on a real change, so animator frames that repeat a value schedule no work.
     */
    private void setRenderLevel(float renderLevel) {
        if (this.renderLevel != renderLevel) {
            this.renderLevel = renderLevel;
            postInvalidateOnAnimation();
        }
    }

    private void setResponseOpacityValue(int i) {
        responseOpacityValue = i;
    }

    private void setSoundLevel(float f) {
    }

    private void setThinkingOpacityAnimatedDistance(int i) {
        if (thinkingOpacityAnimatedDistance != i) {
            thinkingOpacityAnimatedDistance = i;
            postInvalidateOnAnimation();
        }
    }

    /**
     * Each animator is null-checked, so this can run before the opening animators exist.
     */
    public final void cancelAnimatorSets() {
        if (openingStateAnimatorSet != null) {
            openingStateAnimatorSet.cancel();
        }
        if (openingStateLeftAnimator != null) {
            openingStateLeftAnimator.cancel();
        }
        if (openingStateRightAnimator != null) {
            openingStateRightAnimator.cancel();
        }
        if (openingStateOpacityAnimator != null) {
            openingStateOpacityAnimator.cancel();
        }
    }

    public VoiceChromeState getCurrentState() {
        return voiceChromeState;
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(null);
        // Stopping the animators on detach keeps listeners from pushing values into a view that is
        // off screen.
        cancelAnimatorSets();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int intrinsicWidth = chromeDrawable.getIntrinsicWidth();
        int intrinsicHeight = chromeDrawable.getIntrinsicHeight();
        float f = 0.0f;
        // Each side drawable is 0.75 of the view width, centered on its animated distance, and
        // runs from intrinsicHeight + 45 px above the bottom down to the bottom. Example: width
        // 800 gives f2 = 300, so a left distance of 100 gives bounds -200..400. Only the left
        // drawable takes openingOpacityValue.
        if (voiceChromeState.equals(VoiceChromeState.OPENING)) {
            f = (float) leftAnimatedDistance;
            float f2 = (((float) width) * 0.75f) / 2.0f;
            float intValue2 = (float) rightAnimatedDistance;
            int i = (height - intrinsicHeight) - 45;
            leftChromeDrawable.setAlpha(openingOpacityValue);
            leftChromeDrawable.setBounds((int) (f - f2), i, (int) (f + f2), height);
            rightChromeDrawable.setBounds((int) (intValue2 - f2), i, (int) (intValue2 + f2), height);
            i = canvas.save();
            canvas.clipRect(0, 0, width, height);
            canvas.drawColor(backgroundColor);
            leftChromeDrawable.draw(canvas);
            rightChromeDrawable.draw(canvas);
            canvas.restoreToCount(i);
        } else if (!voiceChromeState.equals(VoiceChromeState.IDLE)) {
            int i = 255;
            switch (voiceChromeState) {
                case LISTENING:
                    // Blends from 0.75 of the view width at renderLevel 0 to the intrinsic width
                    // at 1. Example: view 1000 and intrinsic 1500 give f = 0.5, and renderLevel
                    // 0.5 gives (0.25 + 0.5) × 1500 = 1125.
                    f = (((float) width) * 0.75f) / ((float) intrinsicWidth);
                    intrinsicWidth = (int) (((renderLevel * (1.0f - f)) + f) * ((float) intrinsicWidth));
                    break;
                case THINKING:
                    // At renderLevel 0 this gives a zero-width bar.
                    intrinsicWidth = (int) ((((float) intrinsicWidth) * renderLevel) * 0.6);
                    i = thinkingOpacityAnimatedDistance;
                    break;
                case RESPONDING:
                    intrinsicWidth *= 2;
                    i = responseOpacityValue;
                    break;
                default:
                    break;
            }
            // Left goes negative when the bar is wider than the view, as RESPONDING's doubled
            // width can be; the clip keeps drawing inside the view.
            int left = (width - intrinsicWidth) / 2;
            chromeDrawable.setAlpha(i);
            chromeDrawable.setBounds(left, height - intrinsicHeight - 45, intrinsicWidth + left, height);
            int saveCount = canvas.save();
            canvas.clipRect(0, 0, width, height);
            canvas.drawColor(backgroundColor);
            chromeDrawable.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * The new state is stored before the animators are cancelled, so a ChromeOpeningEndListener on
     * a running animator sees it in its cancel callback and switches to LISTENING unless the new
     * state is LISTENING.
     */
    public final void refreshVoiceChromeState(VoiceChromeState voiceChromeState) {
        this.voiceChromeState = voiceChromeState;
        renderLevel = 0.0f;
        cancelAnimatorSets();
        postInvalidateOnAnimation();
    }

    /**
     * These setters do not redraw, so the update listeners schedule that themselves.
     */
    final void setLeftAnimatedDistance(int i) {
        leftAnimatedDistance = i;
    }

    final void setOpeningOpacityValue(int i) {
        openingOpacityValue = i;
    }

    final void setRightAnimatedDistance(int i) {
        rightAnimatedDistance = i;
    }
}
