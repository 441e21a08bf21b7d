/*
 * Draws a single line of text that scrolls left in a loop with faded edges when it is wider than
 * the view. onDraw runs a state machine held in mScrollState: it pauses at the start for
 * mScrollPauseTime, then scrolls at mPixelsPerSec using the real time between frames. The last
 * stretch is handed to a Decelerate ease, after which the text snaps back to the start and
 * mRepeatLimit counts down. Text is drawn through a cached StaticLayout, a trailing copy fills the
 * gap, and a LinearGradient shader on the paint fades the edges. Text changes, focus loss and
 * measuring refresh the width and state that onDraw reads.
 */
package com.amazon.tv.view;

import amazon.speech.simclient.event.UnboxedEnums;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextWatcher;
import android.util.AttributeSet;

import com.amazon.tv.settings.v2.R;

import com.amazon.tv.animation.Decelerate;

public class MarqueeTextView extends FontableTextView
{
    public float mEaseOutWidth;
    public Decelerate mEaseAnimation;
    /**
     * Last output of mEaseAnimation, so each frame can move by the change since the previous one;
     * it returns to 0 when a cycle ends.
     */
    public float mEasePosition;
    /**
     * Fades both edges; used while the first copy is still partly in view during scrolling.
     */
    public LinearGradient mDoubleEdgeFadeShader;
    /**
     * Fades only the right edge; used while paused at the start, once the first copy has left, and
     * for the trailing copy.
     */
    public LinearGradient mRightEdgeFadeShader;
    public float mLeftEdgeFadeWidth;
    /**
     * System.nanoTime of the previous scrolling frame.
     */
    public long mTimeAtOnDraw;
    public float mPixelsPerSec;
    public int mScrollPauseTime;
    /**
     * Defaults to -1, which the decrement in onDraw never brings to 0, so scrolling repeats
     * without end; at 0, no further redraw is posted.
     */
    public int mRepeatLimit;
    public float mRightEdgeFadeWidth;
    public float mScrollSpacing;
    public int mScrollState;
    /**
     * Offset of the first copy: 0 at rest, negative while scrolling.
     */
    public float mXPos;
    /**
     * Text width rounded up to a whole pixel.
     */
    public float mTextWidth;
    public final Matrix mShaderMatrix;
    public StaticLayout mStaticLayout;
    
    public MarqueeTextView(final Context context, final AttributeSet set) {
        super(context, set, 0);
        // Starts in the reset state, so the first scrolling draw builds the shaders.
        mScrollState = 1;
        mShaderMatrix = new Matrix();
        // Ellipsizing or wrapping would cut or split the text, which this view measures and draws
        // as one full line itself.
        setEllipsize(null);
        setSingleLine();
        setIncludeFontPadding(false);
        final TypedArray obtainStyledAttributes = getContext().obtainStyledAttributes(set, R.styleable.MarqueeTextView);
        // Indices into R.styleable.MarqueeTextView. The defaults give 150 px/s, a 2000 ms pause, a
        // 180 px gap, 100 and 300 px edge fades and a 240 px ease-out zone.
        mRepeatLimit = obtainStyledAttributes.getInt(3, -1);
        mScrollPauseTime = obtainStyledAttributes.getInt(5, 2000);
        mPixelsPerSec = obtainStyledAttributes.getFloat(2, 150.0f);
        mScrollSpacing = obtainStyledAttributes.getFloat(6, 180.0f);
        mLeftEdgeFadeWidth = obtainStyledAttributes.getFloat(1, 100.0f);
        mRightEdgeFadeWidth = obtainStyledAttributes.getFloat(4, 300.0f);
        mEaseOutWidth = obtainStyledAttributes.getFloat(0, 240.0f);
        obtainStyledAttributes.recycle();
        this.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(final Editable editable) {
                // New text gets a fresh width and layout and restarts from the beginning with a
                // pause.
                MarqueeTextView.this.mTextWidth = (int)Math.ceil(MarqueeTextView.this.getPaint().measureText(String.valueOf(MarqueeTextView.this.getText())));
                MarqueeTextView.this.setStaticLayout();
                MarqueeTextView.this.mScrollState = 1;
            }
            
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }
            
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }
        });
    }
    
    private float getSecondTextPos() {
        // Where the trailing copy begins. For example, width 600, gap 180 and no padding give 780
        // at rest, so with the 240 default, easing starts once mXPos drops below -540.
        return this.mXPos + this.mTextWidth + this.mScrollSpacing + this.getPaddingLeft() + this.getPaddingRight();
    }
    
    public float getEaseOutWidth() {
        return this.mEaseOutWidth;
    }
    
    public float getLeftEdgeFadeWidth() {
        return this.mLeftEdgeFadeWidth;
    }
    
    public float getPixelsPerSec() {
        return this.mPixelsPerSec;
    }
    
    public int getRepeatLimit() {
        return this.mRepeatLimit;
    }
    
    public float getRightEdgeFadeWidth() {
        return this.mRightEdgeFadeWidth;
    }
    
    public int getScrollPauseTime() {
        return this.mScrollPauseTime;
    }
    
    public float getScrollSpacing() {
        return this.mScrollSpacing;
    }
    
    // Scroll states: 1 = reset, 2 = cycle finished, 3 = paused, 4 = scrolling
    public final void onDraw(final Canvas canvas) {
        // Scrolls only when text plus padding is wider than the measured width; otherwise the
        // branch below draws it once, standing still.
        if (this.mTextWidth + this.getPaddingLeft() + this.getPaddingRight() > this.getMeasuredWidth()) {
            final int ordinal = UnboxedEnums.ordinal(this.mScrollState);
            final Shader shader;
            if (ordinal == 0 || ordinal == 1) {
                if (ordinal == 0) {
                    // Built only once, from the width, text color and fade widths current on the
                    // first scrolling draw. A width of 1000 with 100 and 300 fades puts color
                    // stops at 0, 0.1, 0.7 and 1.
                    if (this.mDoubleEdgeFadeShader == null) {
                        this.mDoubleEdgeFadeShader = new LinearGradient(this.getPaddingLeft(), 0.0f, this.getMeasuredWidth() - this.getPaddingRight(), 0.0f, new int[] { 0, this.getCurrentTextColor(), this.getCurrentTextColor(), 0 }, new float[] { 0.0f, this.mLeftEdgeFadeWidth / this.getMeasuredWidth(), (this.getMeasuredWidth() - this.mRightEdgeFadeWidth) / this.getMeasuredWidth(), 1.0f }, Shader.TileMode.CLAMP);
                        this.mRightEdgeFadeShader = new LinearGradient(this.getPaddingLeft(), 0.0f, this.getMeasuredWidth() - this.getPaddingRight(), 0.0f, new int[] { this.getCurrentTextColor(), this.getCurrentTextColor(), 0 }, new float[] { 0.0f, (this.getMeasuredWidth() - this.mRightEdgeFadeWidth) / this.getMeasuredWidth(), 1.0f }, Shader.TileMode.CLAMP);
                    }
                    this.mXPos = 0.0f;
                }
                // Both entry ordinals show the text at its current offset with only the right edge
                // faded, then wait in state 3.
                shader = this.mRightEdgeFadeShader;
                this.mScrollState = 3;
            }
            else {
                if (ordinal == 2) {
                    // The clock restarts on leaving the pause, so the paused time is not turned
                    // into scroll distance.
                    this.mScrollState = 4;
                    this.mTimeAtOnDraw = System.nanoTime();
                }
                final long nanoTime = System.nanoTime();
                // Whole milliseconds since the last frame; e.g. 16 ms at 150 px/s gives a step of
                // 2.4 px.
                final long elapsedMillis = (nanoTime - this.mTimeAtOnDraw) / 1000000L;
                this.mTimeAtOnDraw = nanoTime;
                final float secondTextPos = this.getSecondTextPos();
                final float step = elapsedMillis * this.mPixelsPerSec / 1000.0f;
                float distance;
                // mEaseOutWidth is the threshold, so changing that setting moves the point where
                // easing starts.
                if (secondTextPos < this.mEaseOutWidth) {
                    // Near the end of a cycle the decelerating animation drives the movement
                    final float update = this.mEaseAnimation.update();
                    // The ease output is cumulative, so this frame's move is its difference from
                    // the last output.
                    distance = update - this.mEasePosition;
                    this.mEasePosition = update;
                }
                else {
                    distance = step;
                    if (secondTextPos - step < this.mEaseOutWidth) {
                        // The ease is created on the frame that would cross into the zone. It
                        // starts from the distance left after this step, less the right padding,
                        // and the current speed; this frame itself still moves by step.
                        this.mEaseAnimation = Decelerate.transition(secondTextPos - step - this.getPaddingRight(), this.mPixelsPerSec);
                    }
                }
                this.mXPos += -1.0f * distance;
                // The double fade stays while the first copy's end plus padding has not passed the
                // left edge; the right-edge fade is used after that.
                shader = this.getSecondTextPos() - this.mScrollSpacing >= 0.0f ? this.mDoubleEdgeFadeShader : this.mRightEdgeFadeShader;
                if (this.mEaseAnimation != null && this.mEaseAnimation.isComplete()) {
                    // Counts one cycle down each time a cycle ends; at zero no further redraw is
                    // scheduled.
                    if (this.mRepeatLimit > 0) {
                        this.mRepeatLimit -= 1;
                    }
                    // Completion snaps back to the start and clears the ease state, so the next
                    // cycle builds a fresh ease.
                    this.mXPos = 0.0f;
                    this.mScrollState = 2;
                    this.mEaseAnimation = null;
                    this.mEasePosition = 0.0f;
                }
            }
            this.getPaint().setColor(this.getCurrentTextColor());
            canvas.save();
            final float left = this.getPaddingLeft();
            final float top = this.getPaddingTop();
            final float bottom = this.getBottom() - this.getTop() - this.getPaddingBottom();
            // Clipping to the padded area keeps scrolled text out of the padding.
            canvas.clipRect(left, top, this.getRight() - this.getLeft() - this.getPaddingRight(), bottom);
            final float textX = this.mXPos + left;
            final float secondTextOffset = this.mTextWidth + this.mScrollSpacing + left;
            final Matrix mShaderMatrix = this.mShaderMatrix;
            // The canvas moves by textX, so the shader moves back by the same amount and the fade
            // stays fixed on the view instead of sliding with the text.
            mShaderMatrix.setTranslate(-textX, 0.0f);
            shader.setLocalMatrix(mShaderMatrix);
            this.getPaint().setShader(shader);
            canvas.translate(textX, top);
            if (this.mStaticLayout == null) {
                this.setStaticLayout();
            }
            this.mStaticLayout.draw(canvas);
            // Draw a second copy trailing the first once it has scrolled far enough
            if (this.mXPos < -this.mScrollSpacing) {
                // Cancels both canvas translations so the trailing copy gets the same fixed
                // right-edge fade.
                mShaderMatrix.setTranslate(-secondTextOffset - this.mXPos - left, 0.0f);
                this.mRightEdgeFadeShader.setLocalMatrix(mShaderMatrix);
                this.getPaint().setShader(this.mRightEdgeFadeShader);
                canvas.translate(secondTextOffset, 0.0f);
                this.mStaticLayout.draw(canvas);
            }
            canvas.restore();
            // An exhausted repeat count posts no redraw, so the text stays where this frame drew
            // it.
            if (this.mRepeatLimit == 0) {
                return;
            }
            // While paused, the next frame waits mScrollPauseTime ms; otherwise it comes with the
            // next animation frame.
            if (this.mScrollState == 3) {
                this.postInvalidateDelayed(this.mScrollPauseTime);
            }
            else {
                this.postInvalidateOnAnimation();
            }
        }
        else {
            this.getPaint().setColor(this.getCurrentTextColor());
            canvas.save();
            final float left = this.getPaddingLeft();
            final float top = this.getPaddingTop();
            final float bottom = this.getBottom() - this.getTop() - this.getPaddingBottom();
            canvas.clipRect(left, top, this.getRight() - this.getLeft() - this.getPaddingRight(), bottom);
            // Clears any fade shader left on the shared paint by the scrolling path.
            this.getPaint().setShader(null);
            // A later scroll then starts from the origin.
            this.mXPos = 0.0f;
            canvas.translate(left + this.mXPos, top);
            if (this.mStaticLayout == null) {
                this.setStaticLayout();
            }
            this.mStaticLayout.draw(canvas);
            canvas.restore();
        }
    }
    
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the width onDraw compares with the view in step with the current paint and text,
        // e.g. after a size change.
        this.mTextWidth = (int)Math.ceil(this.getPaint().measureText(String.valueOf(this.getText())));
    }
    
    public final void onWindowFocusChanged(final boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            // Resetting to state 1 makes scrolling start over from the beginning, after a pause,
            // on the next draw.
            this.mScrollState = 1;
        }
    }
    
    public void setEaseOutWidth(final float mEaseOutWidth) {
        this.mEaseOutWidth = mEaseOutWidth;
    }
    
    /**
     * The fade widths reach the fade only if set before the first scrolling draw, which builds the
     * shaders once.
     */
    public void setLeftEdgeFadeWidth(final float mLeftEdgeFadeWidth) {
        this.mLeftEdgeFadeWidth = mLeftEdgeFadeWidth;
    }
    
    public void setPixelsPerSec(final float mPixelsPerSec) {
        this.mPixelsPerSec = mPixelsPerSec;
    }
    
    public void setRepeatLimit(final int mRepeatLimit) {
        this.mRepeatLimit = mRepeatLimit;
    }
    
    public void setRightEdgeFadeWidth(final float mRightEdgeFadeWidth) {
        this.mRightEdgeFadeWidth = mRightEdgeFadeWidth;
    }
    
    public void setScrollPauseTime(final int mScrollPauseTime) {
        this.mScrollPauseTime = mScrollPauseTime;
    }
    
    public void setScrollSpacing(final float mScrollSpacing) {
        this.mScrollSpacing = mScrollSpacing;
    }
    
    public final void setStaticLayout() {
        // The width is the text plus padding, rounded, so the single line never wraps; onDraw
        // draws this layout directly.
        this.mStaticLayout = new StaticLayout(this.getText(), this.getPaint(), Math.round(this.mTextWidth + this.getPaddingLeft() + this.getPaddingRight()), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
    }
}
