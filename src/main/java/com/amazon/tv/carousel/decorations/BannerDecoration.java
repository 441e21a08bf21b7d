/*
 * Draws a text banner over the bottom of a carousel item: a nine-patch underlay, an optional
 * play-button bitmap or animated icon, a title, and a subtitle that may span several lines.
 * Instances come from a lazily built static pool through acquire and go back through release,
 * which wipes per-item state before re-adding the instance while the pool has room. Resources
 * loaded once into static fields are shared by every instance. Each draw rescales the layout from
 * the item rectangle's height, fits text through two CachedTextFitting caches, and steps a
 * title-move animation and a subtitle-fade animation, settling the subtitle transition state when
 * the move completes.
 */
package com.amazon.tv.carousel.decorations;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextPaint;

import com.amazon.tv.animation.Animation;
import com.amazon.tv.animation.Arrive;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.util.FinitePool;
import com.amazon.tv.util.FontUtils;
import com.amazon.tv.util.Utils;

public final class BannerDecoration extends ViewDecoration {

    /**
     * One pool shared by all callers, created on the first getPool call.
     */
    private static FinitePool<BannerDecoration> sPool;
    /**
     * The factory captures the application context, not the caller's, so every pooled instance
     * holds the same application-wide context.
     */
    private static FinitePool<BannerDecoration> getPool(final Context context) {
        if (sPool == null) {
            final Context applicationContext = context.getApplicationContext();
            sPool = new FinitePool<>(new FinitePool.Factory() {
                @Override
                public final Object create() {
                    return new BannerDecoration(applicationContext);
                }
            });
        }
        return sPool;
    }

    /**
     * Takes an instance from the shared pool, whose factory builds new ones with the application
     * context; callers hand it back through release.
     */
    public static BannerDecoration acquire(Context context) {
        return getPool(context).acquire();
    }


    private final Context mContext;

    /**
     * The static resource values below are filled once by ensureBitmapsAndDrawables and shared by
     * every instance; this one stays -1 until then.
     */
    private static float sBannerHeightDefault = -1.0f;
    /**
     * Banner height in pixels at the current text scale, recomputed by setTextScaleAndPosition.
     */
    private float mBannerHeight = -1.0f;
    private static NinePatchDrawable sNinePatchDrawable;
    private static Bitmap sDefaultPlayButton;
    private static Paint sPlayButtonPaint;
    private static float sTextPaddingDefault;
    private static float sSubtitleShadowSize;
    private static float sTopPaddingDefault;
    private static float sFocusedHomeRowHeight;
    private static float sTitleDefaultHeight;
    private static float sSubtitleDefaultHeight;
    private static float sTitleTextBottomPositionPaddingDefault;
    private static int sTitleColor;
    private static int sHighlightedTitleColor;
    private static int sTitleShadowColor;

    /**
     * Scratch rectangle that setTextScaleAndPosition reuses to measure the letter "A"; each result
     * is read right after it is measured.
     */
    private static final Rect sComputeTextBoundsRect = new Rect();
    private static float sLeftPadding;

    /**
     * The offsets below are measured from the banner's top edge and are used as text baselines.
     */
    private float mTopPadding = 0.0f;
    private float mSubtitleCharacterHeight = 0.0f;
    private float mTitlePosition = 0.0f; /* calculated each time text scale changes */
    private float mSubtitlePosition = 0.0f; /* calculated each time text scale changes */
    private float mTitleBottomPosition = 0.0f; /* calculated each time text scale changes */
    private float mTitleCenteredPosition = 0.0f; /* calculated each time text scale changes */
    private float mSubtitleCenteredPosition = 0.0f; /* calculated each time text scale changes */
    private float mDetailsTitlePosition = 0.0f; /* calculated each time text scale changes */
    private float mDetailsSubtitlePosition = 0.0f; /* calculated each time text scale changes */
    /**
     * Where a Selected counterpart exists, it replaces this value while mIsSelectedDefined is set
     * and the select amount is over 0.5.
     */
    public String mTitleText = null;
    private String mSelectedTitleText = null;
    public String mSubtitleText = null;
    private String mSelectedSubtitleText = null;
    public boolean mShowIcon = false;
    private boolean mSelectedShowIcon = false;
    /**
     * Icon size in pixels, not scaled with the text; release restores 62.
     */
    private int mBannerIconHeightPx = 62;
    private int mBannerIconWidthPx = 62;
    private boolean mTitleSelectedHighlight = false;
    private AnimationDrawable mIconAnimationDrawable;
    private boolean mShowIconAnimation = false;
    private boolean mIsSelectedDefined = false;
    /**
     * Alpha applied to the shared play-button paint on every draw.
     */
    public int mButtonPaintAlpha = 255;
    public boolean mUseDetailsLayout = false;
    private boolean mFadeOutSelected = false;
    private float mTextRightPadding = 0.0f;
    private float mSelectAmount = 0.0f; /* needs to be greater than 0.5f to be regarded as selected */

    /**
     * HIDING_SUBTITLE and SHOWING_SUBTITLE mean the title-move animation is running; draw turns
     * them into SUBTITLE_HIDDEN and SUBTITLE_SHOWN once it completes.
     */
    enum AnimationState {HIDING_SUBTITLE, SHOWING_SUBTITLE, SUBTITLE_HIDDEN, SUBTITLE_SHOWN}
    private AnimationState mAnimationState = AnimationState.SUBTITLE_SHOWN;

    private Animation mTitleMoveAnimation = null;
    private Animation mSubtitleFadeAnimation = null;
    /**
     * -1 means no title baseline is known yet; draw then picks a starting point from
     * mAnimationState.
     */
    private float mTitleCurrentPosition = -1f;
    /**
     * Scale last used for layout; draw recomputes only when the new scale differs or a recompute
     * is forced.
     */
    private float mPreviousTextScale = 1.0f;
    private TextPaint mTitleTextPaint;
    private TextPaint mSubtitleTextPaint;
    private Bitmap mCustomButton;
    private float mButtonLeftPadding = 0.0f;
    private float mButtonTopPadding = 0.0f;
    /**
     * These modifiers are added to the default height and paddings before scaling; release zeroes
     * them and forces a recompute if any was set.
     */
    private float mBannerHeightModifier = 0.0f;
    private float mTopPaddingModifier = 0.0f;
    private float mLeftPaddingModifier = 0.0f;
    private float mSubtitleLeftPaddingModifier = 0.0f;
    private boolean mForceTextScaleAndPositionRecompute = false;

    private final Rect mBannerBounds = new Rect();
    private final Rect mBitmapBounds = new Rect();
    private final CachedTextFitting mTitleCachedTextFitting = new CachedTextFitting();
    private final CachedTextFitting mSubtitleCachedTextFitting = new CachedTextFitting();
    /**
     * Target title baseline; when draw sees it change, it sets mInitializeSubtitleAnimations so
     * the animations restart toward the new target.
     */
    private float mTitleEndPosition;
    private boolean mInitializeSubtitleAnimations;

    /**
     * Also clears mShowIconAnimation, so a shown icon falls back to the static button bitmap in
     * draw.
     */
    public final void stopAnimatingIcon() {
        mShowIconAnimation = false;
        if (mIconAnimationDrawable != null) {
            mIconAnimationDrawable.stop();
            mIconAnimationDrawable.setCallback(null);
        }
    }

    /**
     * An amount of exactly 0.5 still counts as unselected.
     */
    private boolean isSelected() {
        return (mSelectAmount > 0.5f);
    }

    private boolean getCurrentShowIcon() {
        return (mIsSelectedDefined && isSelected()) ? mSelectedShowIcon : mShowIcon;
    }

    private boolean getCurrentTitleHighlighted() {
        return mIsSelectedDefined && isSelected() && mTitleSelectedHighlight;
    }

    /**
     * Paint.setColor also overwrites alpha with the color's own alpha, so the current alpha is
     * saved and restored to keep any fade in progress.
     */
    private void setHighlightTitle(boolean active) {
        final int currentAlpha = mTitleTextPaint.getAlpha();
        mTitleTextPaint.setColor(active ? sHighlightedTitleColor : sTitleColor);
        mTitleTextPaint.setAlpha(currentAlpha);
    }

    /**
     * Resets every per-item field to its constructor default so a reused instance shows nothing of
     * its previous item, then offers the instance back to the pool.
     */
    @Override
    public final void release() {
        super.release();

        stopAnimatingIcon();

        if (mSubtitleFadeAnimation != null) {
            mSubtitleFadeAnimation.release();
            mSubtitleFadeAnimation = null;
        }
        if (mTitleMoveAnimation != null) {
            mTitleMoveAnimation.release();
            mTitleMoveAnimation = null;
        }

        mTitleText = null;
        mSubtitleText = null;
        mSelectedTitleText = null;
        mSelectedSubtitleText = null;
        mShowIcon = false;
        mSelectedShowIcon = false;
        mIsSelectedDefined = false;
        mUseDetailsLayout = false;
        mFadeOutSelected = false;
        mCustomButton = null;
        mIconAnimationDrawable = null;
        mTextRightPadding = 0.0f;
        mTitleCurrentPosition = -1f;

        // Fade-out mode and the subtitle fade write paint alpha directly, so full opacity is
        // restored here.
        mTitleTextPaint.setAlpha(255);
        mSubtitleTextPaint.setAlpha(255);
        mButtonPaintAlpha = 255;
        mInitializeSubtitleAnimations = false;
        mAnimationState = AnimationState.SUBTITLE_SHOWN;
        mTitleCachedTextFitting.reset();
        mSubtitleCachedTextFitting.reset();

        // The subtitle color is reset while keeping its alpha, for the same reason as in
        // setHighlightTitle.
        final int currentAlpha = mSubtitleTextPaint.getAlpha();
        mSubtitleTextPaint.setColor(sTitleColor);
        mSubtitleTextPaint.setAlpha(currentAlpha);
        setHighlightTitle(false);

        mBannerIconWidthPx = 62;
        mBannerIconHeightPx = 62;
        mButtonLeftPadding = 0.0f;
        mButtonTopPadding = 0.0f;

        if (mBannerHeightModifier != 0.0f || mLeftPaddingModifier != 0.0f ||
            mTopPaddingModifier != 0.0f || mSubtitleLeftPaddingModifier != 0.0f) {
            mBannerHeightModifier = 0.0f;
            mLeftPaddingModifier = 0.0f;
            mTopPaddingModifier = 0.0f;
            mSubtitleLeftPaddingModifier = 0.0f;
            mForceTextScaleAndPositionRecompute = true;
        }

        /* return this instance to the pool if there is room left */
        final FinitePool<BannerDecoration> pool = getPool(mContext.getApplicationContext());
        // Locking the pool's list keeps concurrent releases from adding past mPoolSize; an
        // instance arriving when the list is full is not added.
        synchronized (pool.mItemPool) {
            if (pool.mItemPool.size() < pool.mPoolSize) {
                pool.mItemPool.add(this);
            }
        }
    }

    /**
     * Static resources must load first: the paints read colors and shadow size from them, and the
     * initial layout needs the button bitmap's height.
     */
    public BannerDecoration(Context context) {
        super();
        mContext = context;
        ensureBitmapsAndDrawables(context);

        mTitleTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        mTitleTextPaint.setStyle(Paint.Style.FILL);
        mTitleTextPaint.setTextAlign(Paint.Align.LEFT);
        mTitleTextPaint.setColor(sTitleColor);
        mTitleTextPaint.setTypeface(FontUtils.FontType.HelveticaNeueBold.mTypeface);

        mSubtitleTextPaint = new TextPaint();
        // The subtitle paint copies the title's flags, style, alignment and color, then gets its
        // own typeface and a shadow.
        mSubtitleTextPaint.set(mTitleTextPaint);
        mSubtitleTextPaint.setTypeface(FontUtils.FontType.HelveticaNeueMedium.mTypeface);
        mSubtitleTextPaint.setShadowLayer(sSubtitleShadowSize, sSubtitleShadowSize, sSubtitleShadowSize, sTitleShadowColor);

        // Computes the layout at scale 1 so all position fields are valid before the first draw
        // rescales them.
        setTextScaleAndPosition(1.0f);
    }

    /**
     * Returns early when already settled in the target state; otherwise builds two 0.25
     * transitions, passing in the previous Animation objects, that move the title from its current
     * baseline to mTitleEndPosition and the subtitle alpha from its current value to 255 or 0.
     */
    private void initializeAnimations(boolean targetShowSubtitle) {
        if (targetShowSubtitle && mAnimationState == AnimationState.SUBTITLE_SHOWN || !targetShowSubtitle && mAnimationState == AnimationState.SUBTITLE_HIDDEN) {
            return;
        }
        mTitleMoveAnimation = Arrive.transition(0.25f, mTitleCurrentPosition, mTitleEndPosition, 0.0f, mTitleMoveAnimation);
        mSubtitleFadeAnimation = Arrive.transition(0.25f, mSubtitleTextPaint.getAlpha(), targetShowSubtitle ? 255.0f : 0.0f, 0.0f, mSubtitleFadeAnimation);
    }

    /**
     * With a subtitle, the title sits at its normal baseline, or below the subtitle in the details
     * layout. Without one, it is centered against the button when an icon is shown or the details
     * layout is used, and otherwise drops to the single-line position.
     */
    private float getTitleEndPosition(boolean showSubtitle) {
        if (showSubtitle) {
            return mBannerBounds.top + (mUseDetailsLayout ? mDetailsTitlePosition : mTitlePosition);
        } else {
            return mBannerBounds.top + (getCurrentShowIcon() || mUseDetailsLayout ? mTitleCenteredPosition : mTitleBottomPosition);
        }
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        // The parent stores the filter in mColorFilter, and both text paints read it from there;
        // the icon drawable gets the argument itself.
        super.setColorFilter(cf);
        mTitleTextPaint.setColorFilter(mColorFilter);
        mSubtitleTextPaint.setColorFilter(mColorFilter);
        if (mIconAnimationDrawable != null) {
            mIconAnimationDrawable.setColorFilter(cf);
        }
    }

    @Override
    public final void draw(Canvas canvas, Rect itemRect) {
        if (itemRect == null) {
            return;
        }

        ensureBitmapsAndDrawables(mContext);

        /* adjust position and size from current item rectangle size */
        final float currentTextScale = (itemRect.height() / sFocusedHomeRowHeight);
        if (mPreviousTextScale != currentTextScale || mForceTextScaleAndPositionRecompute) {
            setTextScaleAndPosition(currentTextScale);
        }

        /* draw banner */
        if (mFadeOutSelected) {
            // Example: a select amount of 0.25 gives (1 − 0.25) × 255 = 191.25, which becomes
            // alpha 191.
            final int alpha = Utils.clampColorChannel((int) ((1f - mSelectAmount) * 255f));
            mSubtitleTextPaint.setAlpha(alpha);
            mTitleTextPaint.setAlpha(alpha);
            // The nine-patch is static and shared, so its alpha, bounds and color filter are set
            // on each draw before it is drawn.
            sNinePatchDrawable.setAlpha(alpha);
        }
        if (sPlayButtonPaint != null) {
            sPlayButtonPaint.setAlpha(mButtonPaintAlpha);
        }
        mBannerBounds.set(itemRect);
        // The banner covers only the bottom mBannerHeight pixels of the item; the cast truncates
        // the height.
        mBannerBounds.top = mBannerBounds.bottom - (int) mBannerHeight;
        sNinePatchDrawable.setBounds(mBannerBounds);
        sNinePatchDrawable.setColorFilter(mColorFilter);
        sNinePatchDrawable.draw(canvas);

        /* draw icon */
        float textLeft = mBannerBounds.left + sLeftPadding + mLeftPaddingModifier;
        if (getCurrentShowIcon()) {
            if (mShowIconAnimation) {
                // The drawable is started on its first draw. It must be non-null whenever
                // mShowIconAnimation is set, because it is used here without a check.
                if (!mIconAnimationDrawable.isRunning()) {
                    mIconAnimationDrawable.start();
                }
                mIconAnimationDrawable.setBounds(
                    ((int)textLeft) + (int)mButtonLeftPadding,
                    (int)(mBannerBounds.top + mTopPadding + mButtonTopPadding),
                    ((int)textLeft) + (int)mButtonLeftPadding + mBannerIconWidthPx,
                    (int)(mBannerBounds.top + mTopPadding + mButtonTopPadding) + mBannerIconHeightPx
                );
                mIconAnimationDrawable.draw(canvas);
            } else {
                sPlayButtonPaint.setColorFilter(mColorFilter);
                mBitmapBounds.set(
                    ((int)textLeft) + (int)mButtonLeftPadding,
                    (int)(mBannerBounds.top + mTopPadding + mButtonTopPadding),
                    (int)((int)mButtonLeftPadding + textLeft + mBannerIconWidthPx),
                    (int)(mBannerBounds.top + mTopPadding + mButtonTopPadding + mBannerIconHeightPx)
                );
                // A null source rectangle scales the whole bitmap into the icon bounds; getButton
                // prefers a custom button over the default one.
                canvas.drawBitmap(getButton(), null, mBitmapBounds, sPlayButtonPaint);
            }
            textLeft += sLeftPadding + mBannerIconWidthPx;
        }

        /* draw title */
        mTitleCachedTextFitting.updateTextFitting(mIsSelectedDefined && isSelected() ? mSelectedTitleText : mTitleText, (int)(mBannerBounds.right - textLeft - mTextRightPadding), mTitleTextPaint);
        mSubtitleCachedTextFitting.updateTextFitting(mIsSelectedDefined && isSelected() ? mSelectedSubtitleText : mSubtitleText, (int)(mBannerBounds.right - textLeft - mTextRightPadding), mSubtitleTextPaint);

        final String titleTextFitting = mTitleCachedTextFitting.getFittingText();
        final String subtitleTextFitting = mSubtitleCachedTextFitting.getFittingText();
        final boolean showTitle = titleTextFitting != null;
        // A settled hidden state suppresses the subtitle even when there is text for it; during
        // HIDING_SUBTITLE it is still drawn while it fades.
        boolean showSubtitle = subtitleTextFitting != null && mAnimationState != AnimationState.SUBTITLE_HIDDEN;

        if (mIsSelectedDefined) {
            final int color = mTitleTextPaint.getColor();
            // The title is recolored only when its color differs from the expected one, which
            // avoids writing to the paint on every frame.
            if (color != (getCurrentTitleHighlighted() ? sHighlightedTitleColor : sTitleColor)) {
                setHighlightTitle(getCurrentTitleHighlighted());
            }
        }

        // The subtitle counts toward the title's target only when it has text and is shown or
        // being shown; while hiding, the target is the position without a subtitle.
        final float titleEndPosition = getTitleEndPosition(showSubtitle && (mAnimationState == AnimationState.SUBTITLE_SHOWN || mAnimationState == AnimationState.SHOWING_SUBTITLE));
        if (mTitleEndPosition != titleEndPosition) {
            mTitleEndPosition = titleEndPosition;
            mInitializeSubtitleAnimations = true;
        }
        // In settled states the title snaps to its target; during a transition the move animation
        // supplies the position instead.
        if (mTitleCurrentPosition != mTitleEndPosition) {
            if (mAnimationState == AnimationState.SUBTITLE_SHOWN || mAnimationState == AnimationState.SUBTITLE_HIDDEN) {
                mTitleCurrentPosition = mTitleEndPosition;
            }
        }
        // Reached when a transition begins with no known baseline, such as right after release.
        // The title starts on the side it moves away from, and SHOWING_SUBTITLE zeroes the
        // subtitle alpha so the fade starts from invisible.
        if (mTitleCurrentPosition == -1f) {
            switch (mAnimationState) {
                case HIDING_SUBTITLE:
                case SUBTITLE_SHOWN:
                    mTitleCurrentPosition = getTitleEndPosition(true);
                    break;
                case SHOWING_SUBTITLE:
                case SUBTITLE_HIDDEN:
                    mSubtitleTextPaint.setAlpha(0);
                    mTitleCurrentPosition = getTitleEndPosition(false);
                    break;
            }
        }

        // Animations are rebuilt only after the target changed and only in a transitional state;
        // the flag is cleared either way, so a settled state never rebuilds them later.
        if (mInitializeSubtitleAnimations) {
            if (mAnimationState == AnimationState.HIDING_SUBTITLE) {
                initializeAnimations(false);
            } else if (mAnimationState == AnimationState.SHOWING_SUBTITLE) {
                initializeAnimations(true);
            }
            mInitializeSubtitleAnimations = false;
        }

        // When the move finishes, the transitional state settles. While it runs, the baseline
        // follows the animation and the inherited mInvalidated flag is set on every frame.
        if (mTitleMoveAnimation != null) {
            if (mTitleMoveAnimation.isComplete()) {
                mTitleMoveAnimation.release();
                mTitleMoveAnimation = null;
                if (mAnimationState == AnimationState.HIDING_SUBTITLE) {
                    mAnimationState = AnimationState.SUBTITLE_HIDDEN;
                } else if (mAnimationState == AnimationState.SHOWING_SUBTITLE) {
                    mAnimationState = AnimationState.SUBTITLE_SHOWN;
                }
            } else {
                mTitleCurrentPosition = mTitleMoveAnimation.update();
                mInvalidated = true;
            }
        }
        // The subtitle fade runs on its own; its value is truncated to an integer alpha.
        if (mSubtitleFadeAnimation != null) {
            if (mSubtitleFadeAnimation.isComplete()) {
                mSubtitleFadeAnimation.release();
                mSubtitleFadeAnimation = null;
            } else {
                mSubtitleTextPaint.setAlpha((int) mSubtitleFadeAnimation.update());
                mInvalidated = true;
            }
        }

        // Three layouts: both texts; the title alone at its animated baseline; or the subtitle
        // alone at the centered position, shifted right by mSubtitleLeftPaddingModifier.
        if (showTitle && showSubtitle) {
            final float subtitlePosition = mBannerBounds.top + (mUseDetailsLayout ? mDetailsSubtitlePosition : mSubtitlePosition);

            /* draw title text */
            canvas.drawText(titleTextFitting, textLeft, mTitleCurrentPosition, mTitleTextPaint);

            /* draw subtitle text */
            drawSubtitleTextLineByLine(canvas, subtitleTextFitting, textLeft, subtitlePosition);
        } else if (showTitle && !showSubtitle) {
            /* draw title text */
            canvas.drawText(titleTextFitting, textLeft, mTitleCurrentPosition, mTitleTextPaint);
        } else if (!showTitle && showSubtitle) {
            final float subtitlePosition = mBannerBounds.top + mSubtitleCenteredPosition;
            drawSubtitleTextLineByLine(canvas, subtitleTextFitting, textLeft + mSubtitleLeftPaddingModifier, subtitlePosition);
        }
    }

    private Bitmap getButton() {
        return mCustomButton != null ? mCustomButton : sDefaultPlayButton;
    }

    /**
     * Puts the last line at top and stacks earlier lines upward, each one subtitle cap height plus
     * 12 px higher. Example "ab\ncd": lineCount is 2 and the first newline is at 2, so "ab" (0 to
     * 2) is drawn at top − (h + 12); index then becomes 3, no newline follows so end is 5, and
     * "cd" is drawn at top.
     */
    private void drawSubtitleTextLineByLine(Canvas canvas, String subtitleText, float left, float top) {
        final int length = subtitleText.length();
        int lineCount = 1;
        // start holds the end index of the current line: first the index of the first newline,
        // later the next newline or the string length.
        int start = -1;

        for (int i = 0; i < length; i++) {
            char c = subtitleText.charAt(i);
            if (c == '\n') {
                lineCount++;
                if (start < 0) {
                    start = i;
                }
            }
        }

        // Text without a newline is drawn in a single call at top.
        if (lineCount == 1) {
            canvas.drawText(subtitleText, left, top, mSubtitleTextPaint);
            return;
        }

        int index = 0;
        int end;
        int linesProcessed = 0;
        do {
            final float drawingTop = top - ((mSubtitleCharacterHeight + 12) * (lineCount - linesProcessed - 1));
            end = start;
            canvas.drawText(subtitleText, index, end, left, drawingTop, mSubtitleTextPaint);

            linesProcessed++;
            index = end + 1;
            start = subtitleText.indexOf('\n', index);
            if (start < 0) {
                start = length;
            }
        } while (index < length);
    }
    
    /**
     * Guarded by the play-button bitmap; every static resource is assigned in the same block, so
     * all are set whenever that bitmap is. The nine-patch is built from the decoded underlay
     * bitmap's chunk with an empty padding rectangle.
     */
    private static void ensureBitmapsAndDrawables(Context context) {
        if (sDefaultPlayButton == null) {
            Resources res = context.getResources();

            final Bitmap bitmap = BitmapFactory.decodeResource(res, R.drawable.content_text_underlay);
            byte[] chunk = bitmap.getNinePatchChunk();
            sNinePatchDrawable = new NinePatchDrawable(res, bitmap, chunk, new Rect(), null);

            sDefaultPlayButton = BitmapFactory.decodeResource(res, R.drawable.play_button_focused);
            sPlayButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
            sTitleColor = res.getColor(R.color.cover_banner_title);
            sHighlightedTitleColor = res.getColor(R.color.cover_banner_title_highlighted);
            sTitleShadowColor = res.getColor(R.color.cover_banner_title_shadow);
            sSubtitleShadowSize = res.getDimension(R.dimen.banner_subtitle_text_shadow_size);
            sTitleDefaultHeight = res.getDimension(R.dimen.banner_title_text_size);
            sSubtitleDefaultHeight = res.getDimension(R.dimen.banner_subtitle_text_size);
            sFocusedHomeRowHeight = res.getDimension(R.dimen.tombstone_height);
            sLeftPadding = res.getDimension(R.dimen.banner_left_padding);
            sTopPaddingDefault = res.getDimension(R.dimen.banner_title_text_top_padding);
            sTitleTextBottomPositionPaddingDefault = res.getDimension(R.dimen.banner_title_text_single_line_top_padding);
            sTextPaddingDefault = res.getDimension(R.dimen.banner_subtitle_text_top_padding);
            sBannerHeightDefault = res.getDimension(R.dimen.banner_underlay_height);
        }
    }

    /**
     * Scales each default by scale, then derives baselines from the height of "A" in each paint.
     * Centering example: top padding 10, button bitmap 62 px and cap height 20 give 10 + 0.5 × (62
     * + 20) = 51, so the "A" spans 31 to 51, centered at 41, the middle of a 62 px button starting
     * at 10.
     */
    private void setTextScaleAndPosition(final float scale) {
        final float titleTextBottomPositionPadding = sTitleTextBottomPositionPaddingDefault * scale;
        final float subtitleTextPadding = sTextPaddingDefault * scale;

        mTopPadding = (sTopPaddingDefault + mTopPaddingModifier) * scale;
        mBannerHeight = (sBannerHeightDefault + mBannerHeightModifier) * scale;

        final float titleSize = sTitleDefaultHeight * scale;
        final float subTitleSize = sSubtitleDefaultHeight * scale;
        mTitleTextPaint.setTextSize(titleSize);
        mSubtitleTextPaint.setTextSize(subTitleSize);

        mTitleTextPaint.getTextBounds("A", 0, 1, sComputeTextBoundsRect);
        final float titleCharacterHeight = sComputeTextBoundsRect.height();
        mTitlePosition = mTopPadding + titleCharacterHeight;
        mTitleCenteredPosition = mTopPadding + 0.5f * (getButton().getHeight() + sComputeTextBoundsRect.height());
        mTitleBottomPosition = titleTextBottomPositionPadding + titleCharacterHeight;

        mSubtitleTextPaint.getTextBounds("A", 0, 1, sComputeTextBoundsRect);
        mSubtitleCharacterHeight = sComputeTextBoundsRect.height();
        // The subtitle baseline lies below the title's by the scaled padding plus the subtitle cap
        // height.
        mSubtitlePosition = mTitlePosition + subtitleTextPadding + mSubtitleCharacterHeight;
        mSubtitleCenteredPosition = mTopPadding + 0.5f * (getButton().getHeight() + sComputeTextBoundsRect.height());

        // The details layout swaps the order: the subtitle sits first under the top padding, and
        // the title goes below it.
        mDetailsSubtitlePosition = mTopPadding + mSubtitleCharacterHeight;
        mDetailsTitlePosition = mDetailsSubtitlePosition + subtitleTextPadding + titleCharacterHeight;

        mPreviousTextScale = scale;
        mForceTextScaleAndPositionRecompute = false;
    }

    @Override
    public final boolean setSelectAmount(float amount) {
        if (amount != mSelectAmount) {
            mSelectAmount = amount;
            return mFadeOutSelected;
        }
        return false;
    }
}
