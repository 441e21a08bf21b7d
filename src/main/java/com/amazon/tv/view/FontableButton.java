/*
 * A Button that applies a font picked by a styled attribute, animates each click before delivering
 * it, and draws a shared shimmer and optional shadow images while focused, selected or activated.
 * The constructor reads the styled attributes for font, shadow mode and locale flag. When shadows
 * are enabled, onFinishInflate creates the two shadow views. Every focus, drawable-state,
 * visibility or pseudo-visibility change then goes through updateShadowVisibility. onLayout places
 * the shadows in the parent, padded outside the button's bounds. A click starts the click
 * animation, and the real click runs later from onClickFinished.
 */
package com.amazon.tv.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;


import com.amazon.tv.animation.ClickAnimation;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.util.FontUtils;
import com.amazon.tv.util.PseudoVisibilityUtils;

import java.util.Locale;

public class FontableButton extends Button implements ClickAnimation.Listener, PseudoVisibilityUtils.Listener {

    /**
     * Read once when the class loads. On low-performance devices no shadow views are created, so
     * both shadow fields stay null and updateShadowVisibility returns at once.
     */
    public static final boolean sEnableShadows = !DeviceInfo.getInstance().isLowPerformance();

    /**
     * Supplies the click effect drawn in onDraw and the delayed click in performClick;
     * performClick sets this button as its listener.
     */
    public final ClickAnimation mClickAnimation;
    public boolean mLocaleBasedOnPfm = false;
    /**
     * Margins in pixels by which each shadow extends past the button on all four sides in
     * onLayout; field initialisers resolve them before the constructor body runs.
     */
    public final int               DEFAULT_PADDING = (int) getResources().getDimension(R.dimen.fontable_button_shadow_padding_default);
    public final int               SELECTED_PADDING = (int) getResources().getDimension(R.dimen.fontable_button_shadow_padding_selected);
    /**
     * Both stay null until onFinishInflate runs with shadows enabled, and they are created
     * together, so they are either both null or both set.
     */
    public ShadowImageView         mSelectedShadow = null;
    public ShadowImageView         mDefaultShadow = null;

    // flag 0x1 drives the default shadow, flag 0x2 the focused shadow
    public int        mShadowMode = 3;

    public FontableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created before the attributes are read; setShadowMode then calls updateShadowVisibility,
        // which returns early because the shadows do not exist yet.
        mClickAnimation = new ClickAnimation(this, attrs);
        setPropertiesFromAttr(attrs);
    }

    private void setFont(TypedArray redditStyles) {
        // Index 0 of the styleable holds the font enum, with -1 when it is absent; in edit mode no
        // typeface is loaded at all.
        int fontEnumValue = redditStyles.getInt(0, -1);

        if(!isInEditMode()) {
            Typeface typeFace = FontUtils.getTypeface(fontEnumValue);
            if(typeFace != null) {
                setTypeface(typeFace);
                // The subpixel text flag is added only when FontUtils actually returned a
                // typeface.
                setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
            }
        }
    }

    private void setPropertiesFromAttr(AttributeSet attrs) {
        TypedArray redditStyles = getContext().obtainStyledAttributes(attrs, R.styleable.FontableButton);
        setFont(redditStyles);
        // The shadow mode defaults to 3 (both shadows), the same as the field default; a value
        // with bits beyond 0x3 throws from setShadowMode, and index 3 holds the locale flag.
        setShadowMode(redditStyles.getInt(2, 3));
        mLocaleBasedOnPfm = redditStyles.getBoolean(3, false);
        if (mLocaleBasedOnPfm) {
            FontUtils.setTextViewLocaleBasedOnPfm(this);
        }
        // Recycled only after every read, so setFont must not recycle the array itself.
        redditStyles.recycle();
    }

    @Override
    public final void drawableStateChanged() {
        // An IllegalStateException from the superclass is logged and swallowed, so shadow
        // visibility is still refreshed after a state change.
        try {
            super.drawableStateChanged();
        } catch (IllegalStateException e) {
            //FTVONEP-258: Caught exception in FontableButton.drawableStateChanged. See FTVONEP-258.
            Log.e("FontableButton", "Caught exception in FontableButton.drawableStateChanged. See FTVONEP-258.  " + e);
        }
        updateShadowVisibility();
    }

    public boolean getLocaleBasedOnPfm() {
        return mLocaleBasedOnPfm;
    }

    @Override
    public final boolean canResolveLayoutDirection() {
        return true;
    }

    @Override
    public int getLayoutDirection() {
        // Always reports left-to-right, whatever the locale, and canResolveLayoutDirection always
        // returns true.
        return LAYOUT_DIRECTION_LTR;
    }

    @Override
    public final void layout(int l, int t, int r, int b) {
        // The width is sampled before super.layout so that the first layout giving a zero-width
        // view a width (for example 0 to 300) can start the shimmer on an already focused button,
        // which could not be sized earlier.
        int initialWidth = getWidth();
        super.layout(l, t, r, b);

        //do shimmer animation if focused once the view gets a width
        int newWidth = getWidth();
        if (initialWidth == 0 && newWidth != 0) {
            if (isFocused() || isSelected() || isActivated()) {
                setupShimmerAnimation();
            }
        }
    }
    @Override
    public final void onClickFinished() {
        // Calls the superclass directly, because this class's performClick would start the
        // animation again instead of clicking.
        super.performClick();
    }

    @SuppressLint("WrongCall")
    @Override
    public final void onDraw(Canvas canvas) {
        // The click effect is drawn under the text and the shimmer over it;
        // postInvalidateOnAnimation keeps requesting frames so the shimmer moves while the focus
        // state and window focus last.
        mClickAnimation.onDraw(canvas);
        super.onDraw(canvas);

        //draw focus shimmer effect if focused;
        if ((isFocused() || isSelected() || isActivated()) && FocusedShimmerGradient.IS_ENABLED) {
            if (hasWindowFocus()) {
                FocusedShimmerView shimmerView = FocusedShimmerView.getInstance(getContext());
                shimmerView.draw(canvas);
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // The shadows are created hidden and unattached; setShadowVisiblity adds each one to the
        // button's parent the first time it is shown.
        if (sEnableShadows) {
            mSelectedShadow = new ShadowImageView(getContext());
            mSelectedShadow.setImageResource(R.drawable.box_art_shadow_browse_focused);
            mSelectedShadow.setVisibility(GONE);
            mSelectedShadow.setScaleType(ImageView.ScaleType.FIT_XY);

            mDefaultShadow = new ShadowImageView(getContext());
            mDefaultShadow.setImageResource(R.drawable.ds_default_button);
            mDefaultShadow.setVisibility(GONE);
            mDefaultShadow.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    @Override
    public final void onFocusChanged(boolean focused, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateShadowVisibility();
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mSelectedShadow != null) {
            // Shadows use the parent's coordinates, as this button's bounds do, grown by the
            // padding: bounds 100,50,300,110 with a padding of 10 become 90,40,310,120. doLayout
            // is needed because ShadowImageView ignores layout(); bringToFront draws the focused
            // shadow above the parent's other children.
            mSelectedShadow.doLayout(left - SELECTED_PADDING, top - SELECTED_PADDING,
                    right + SELECTED_PADDING, bottom + SELECTED_PADDING);
            mSelectedShadow.bringToFront();
        }
        if (mDefaultShadow != null) {
            mDefaultShadow.doLayout(left - DEFAULT_PADDING, top - DEFAULT_PADDING,
                    right + DEFAULT_PADDING, bottom + DEFAULT_PADDING);
        }
    }

    @Override
    public final void onPseudoVisibilityChanged() {
        updateShadowVisibility();
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateShadowVisibility();
    }

    @Override
    public final boolean performClick() {
        // The focused shadow gets its own click animation, created lazily with no attributes. It
        // starts only when its direction is 0, and its listener is the shadow itself, whose
        // onClickFinished does nothing.
        if (mSelectedShadow != null) {
            if (mSelectedShadow.mClickAnimation == null) {
                mSelectedShadow.mClickAnimation = new ClickAnimation(mSelectedShadow, null);
            }
            ClickAnimation shadowAnimation = mSelectedShadow.mClickAnimation;
            if (shadowAnimation.mDirection == 0) {
                shadowAnimation.mListener = mSelectedShadow;
                Animation animation = shadowAnimation.mAnimation;
                if (animation != null) {
                    animation.reset();
                    animation.setAnimationListener(shadowAnimation.mAnimationListener);
                    shadowAnimation.mView.startAnimation(animation);
                }
            }
        }

        // the click is delivered from onClickFinished once the animation ends
        boolean animationStarted = false;
        // If the button's animation starts, true is returned and the real click comes from
        // onClickFinished. If the direction is non-zero or there is no Animation, the click is
        // performed at once.
        if (mClickAnimation.mDirection == 0) {
            mClickAnimation.mListener = this;
            Animation animation = mClickAnimation.mAnimation;
            if (animation != null) {
                animation.reset();
                animation.setAnimationListener(mClickAnimation.mAnimationListener);
                mClickAnimation.mView.startAnimation(animation);
                animationStarted = true;
            }
        }
        if (!animationStarted) {
            return super.performClick();
        }
        return true;
    }

    /**
     * Set the background to draw for the Click effect
     */
    public void setClickBackground(NinePatchDrawable clickBackground) {
        mClickAnimation.mBackground = clickBackground;
    }

    public void setColorFilter(ColorFilter colorFilter) {
        // The filter applies to the text paint; invalidate redraws the text with it.
        getPaint().setColorFilter(colorFilter);
        invalidate();
    }

    /**
     * set if this TextView's localization is based on Pfm or Locale
     * @param newLocaleBasedOnPfm use locale based on Pfm vs Locale
     */
    public void setLocaleBasedOnPfm(boolean newLocaleBasedOnPfm) {
        // Turning the flag off resets the text locale to the system default; turning it on lets
        // FontUtils set the locale.
        mLocaleBasedOnPfm = newLocaleBasedOnPfm;
        if (mLocaleBasedOnPfm) {
            FontUtils.setTextViewLocaleBasedOnPfm(this);
        }
        else {
            setTextLocale(Locale.getDefault());
        }
    }

    public void setShadowMode(int flags) {
        // Only bits 0x1 (default shadow) and 0x2 (focused shadow) are allowed, so 0 to 3 are valid
        // and 4 or a negative value throws before any state changes.
        if ((flags & ~3) != 0) {
            throw new IllegalArgumentException("unknown shadow mode flag");
        }
        mShadowMode = flags;
        updateShadowVisibility();
        invalidate();
    }

    @Override
    public final void setTextAppearance(Context context, int appearanceId) {
        super.setTextAppearance(context, appearanceId);
        // Only the font is read again from the appearance; the shadow mode and locale flag keep
        // their current values.
        TypedArray redditStyles = getContext().obtainStyledAttributes(appearanceId, R.styleable.FontableButton);
        setFont(redditStyles);
        redditStyles.recycle();
    }

    /**
     * init shimmer view and kick off animation for focused views
     */
    public final void setupShimmerAnimation() {
        // The shimmer view is fetched from getInstance by context and sized to this button before
        // it plays; this button is passed in, and updateShadowVisibility later compares it with
        // getParentView.
        FocusedShimmerView shimmerView = FocusedShimmerView.getInstance(getContext());
        shimmerView.attemptLayout(getWidth(), getHeight());
        shimmerView.setupAndPlayAnimation(140.0F, 24.0F, 200.0F, this);
    }

    public final void updateShadowVisibility() {
        // Without shadows the shimmer is neither started nor stopped here; past this check both
        // shadows exist.
        if (mSelectedShadow == null && mDefaultShadow == null) {
            return;
        }
        boolean useShimmer;
        if (isFocused() || isSelected() || isActivated()) {
            useShimmer = true;
            // With mode 3 while focused, the focused shadow shows and the default one hides; the
            // default shadow shows in this state only when the mode is exactly 1.
            mSelectedShadow.setShadowVisiblity((mShadowMode & 2) != 0);
            mDefaultShadow.setShadowVisiblity(mShadowMode == 1);
        } else if (PseudoVisibilityUtils.getViewIsVisible(this)) {
            useShimmer = false;
            mSelectedShadow.setShadowVisiblity(false);
            // When the button is not focused but still visible, only the default shadow can show,
            // and it follows bit 0x1.
            mDefaultShadow.setShadowVisiblity((mShadowMode & 1) != 0);
        } else {
            useShimmer = false;
            mSelectedShadow.setShadowVisiblity(false);
            mDefaultShadow.setShadowVisiblity(false);
        }

        // The shimmer never starts without window focus, even when the button is focused.
        if (useShimmer && !hasWindowFocus()) {
            useShimmer = false;
        }

        if (useShimmer) {
            setupShimmerAnimation();
        } else {
            FocusedShimmerView shimmerView = FocusedShimmerView.getInstance(getContext());
            // The shimmer is stopped only if it is attached to this button, so a button that loses
            // focus does not stop another button's shimmer.
            if (shimmerView != null && shimmerView.getParentView() == this) {
                shimmerView.stopAnimation();
            }
        }
    }

    /**
     * An image placed beside the button in the button's parent. It measures as zero and ignores
     * layout(), so the parent neither sizes nor places it, and only the button's onLayout
     * positions it through doLayout.
     */
    public final class ShadowImageView extends ImageView implements ClickAnimation.Listener {

        public ClickAnimation mClickAnimation;

        public ShadowImageView(Context context) {
            super(context);
            // Not focusable, so key navigation never lands on a shadow.
            setFocusable(false);
        }

        public final void doLayout(int left, int top, int right, int bottom) {
            super.layout(left, top, right, bottom);
        }

        @Override
        public final void layout(int l, int t, int r, int b) {
            // avoid calling super.layout()
        }

        @Override
        public final void onClickFinished() {
            // nothing
        }

        @SuppressLint("WrongCall")
        @Override
        public final void onDraw(Canvas canvas) {
            if (mClickAnimation != null) {
                mClickAnimation.onDraw(canvas);
            }
            super.onDraw(canvas);
        }

        @Override
        public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(0, 0);
        }

        public final void setShadowVisiblity(boolean visible) {
            if (visible) {
                setVisibility(View.VISIBLE);
                // When the shadow's parent differs from the button's, it is removed first, because
                // a view can have only one parent. It is then appended to the button's parent, so
                // it draws after that parent's existing children.
                ViewGroup thisParent = (ViewGroup) getParent();
                ViewGroup oldParent = (ViewGroup) FontableButton.this.getParent();
                if (thisParent != oldParent) {
                    if (thisParent != null) {
                        thisParent.removeView(this);
                    }
                    if (oldParent != null) {
                        oldParent.addView(this);
                    }
                }
            } else {
                // Hiding only sets GONE; the shadow stays attached to its current parent.
                setVisibility(View.GONE);
            }
        }
    }
}
