/*
 * Frame item view that inflates its layout, pads it on every side for a shadow, draws a shadow
 * decoration behind its children around the cover bounds, and dims registered children through
 * shared color filters. Measuring works out the shadow margin from one static decoration and
 * stores the inner cover rectangle that dispatchDraw hands to this view's own decoration. Dimming
 * keeps a fraction of a maximum amount and, only when that amount changes, pushes a cached
 * LightingColorFilter to each view the DimmingHelper holds.
 */
package com.amazon.tv.carousel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.amazon.tv.carousel.CoverItemProvider;
import com.amazon.tv.carousel.adapter.CarouselAdapter1DMode;
import com.amazon.tv.carousel.decorations.ShadowDecoration;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.view.DimmingColorFilter;
import com.amazon.tv.view.DimmingHelper;
import com.amazon.tv.view.FontableButton;
import com.amazon.tv.view.FontableTextView;
import com.amazon.tv.view.FrameLayoutLTR;

import java.util.ArrayList;

public abstract class ShadowCoverItemView extends FrameLayoutLTR implements ICarouselItemView {

    /**
     * Shared by every instance and created on the first getViewPadding call; it is only read for
     * the shadow width.
     */
    public static ShadowDecoration sDummyShadowDecoration;

    public final DimmingColorFilter mDimmingColorFilter = new DimmingColorFilter();

    public final DimmingHelper mDimmingHelper = new DimmingHelper(this.mDimmingColorFilter);

    /**
     * Inner rectangle the cover takes inside the shadow margin, set in onMeasure and read in
     * dispatchDraw.
     */
    public final Rect mCoverBounds = new Rect();

    public CoverItemProvider<Integer> mItem;

    public Rect mViewPadding = new Rect();

    public ShadowDecoration mShadowDecoration;

    public ShadowCoverItemView(Context context) {
        super(context);
        // Attached to this view, so inflate returns this view, and the padding below is set on
        // this frame itself.
        View inflate = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.usb_app_carousel_item, this, true);
        // This view is built in code, not inflated, so onFinishInflate is run here after its
        // children are added.
        onFinishInflate();
        this.mShadowDecoration = new ShadowDecoration(context);
        if (inflate != null) {
            Rect viewPadding = getViewPadding(context, 0, 0);
            inflate.setPadding(viewPadding.left, viewPadding.top, viewPadding.right, viewPadding.bottom);
        }
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        // The shadow is drawn before the children so it sits behind the cover.
        this.mShadowDecoration.draw(canvas, this.mCoverBounds);
        super.dispatchDraw(canvas);
    }

    public float getDimmedAmount() {
        DimmingColorFilter dimmingColorFilter = this.mDimmingColorFilter;
        // Gives back the fraction last passed to setDimmedAmount, relative to the maximum.
        return dimmingColorFilter.mDimAmount / dimmingColorFilter.mMaxDimAmount;
    }

    public DimmingHelper getDimmingHelper() {
        return this.mDimmingHelper;
    }

    public CoverItemProvider<Integer> getItemProvider() {
        return this.mItem;
    }

    /**
     * Fills mViewPadding with the margin the shadow needs on each side for a view of the given width and
     * height, and returns that same Rect, which is reused on every call. One shared decoration,
     * with 2D list shadows off, supplies the shadow width. With a shadow width of 12 every side
     * comes out near 12.
     */
    public final Rect getViewPadding(Context context, int width, int height) {
        if (sDummyShadowDecoration == null) {
            sDummyShadowDecoration = new ShadowDecoration(context);
            sDummyShadowDecoration.mUse2dListShadows = false;
        }
        this.mViewPadding.set(0, 0, width, height);
        ShadowDecoration shadowDecoration = sDummyShadowDecoration;
        Rect rect = this.mViewPadding;
        shadowDecoration.getClass();
        // Grow the view bounds by the focused shadow width on every side
        float top = rect.top;
        float shadowWidth = ShadowDecoration.sFocusedShadowWidth;
        int left = (int) (rect.left - shadowWidth);
        int right = (int) (rect.right + shadowWidth);
        int bottom = (int) (rect.bottom + shadowWidth);
        this.mViewPadding = rect;
        // Taking width and height back off leaves only the margin. The float casts truncate toward
        // zero, so a shadow width of 12.5 with width 100 gives right (int) 112.5 = 112, a margin
        // of 12, and left (int) -12.5 = -12, also 12.
        rect.right = right - width;
        rect.bottom = bottom - height;
        rect.top = (int) (top - shadowWidth) * -1;
        rect.left = left * -1;
        return rect;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        getViewPadding(getContext(), measuredWidth, measuredHeight);
        Rect rect = this.mViewPadding;
        int shadowLeft = rect.left;
        // The cover is what remains after the margin on both sides; measured 124 by 124 with 12 on
        // each side gives cover bounds (12, 12, 112, 112).
        int coverWidth = (measuredWidth - shadowLeft) - rect.right;
        int heightAboveShadow = measuredHeight - rect.bottom;
        int shadowTop = rect.top;
        int coverHeight = heightAboveShadow - shadowTop;
        this.mCoverBounds.top = rect.top;
        this.mCoverBounds.left = shadowLeft;
        this.mCoverBounds.bottom = rect.top + coverHeight;
        this.mCoverBounds.right = rect.left + coverWidth;
        // Margin plus cover adds back up to the size measured by the superclass.
        setMeasuredDimension(rect.left + rect.right + coverWidth, rect.bottom + shadowTop + coverHeight);
    }

    @Override
    public final boolean setDimmedAmount(float fraction) {
        DimmingColorFilter dimmingColorFilter = this.mDimmingColorFilter;
        // The fraction scales the maximum; 0.5 with a maximum of 0.4 gives 0.2.
        float dimAmount = dimmingColorFilter.mMaxDimAmount * fraction;
        boolean changed = true;
        // An unchanged amount returns false and leaves every filter as it is.
        if (dimAmount == dimmingColorFilter.mDimAmount) {
            changed = false;
        }
        if (changed) {
            dimmingColorFilter.mDimAmount = dimAmount;
        }
        if (changed) {
            DimmingHelper dimmingHelper = this.mDimmingHelper;
            // A dim amount of 0.2 gives level 51, and the filter below multiplies each color
            // channel by 204 out of 255.
            int level = (int) (dimmingHelper.mDimmingColorFilter.mDimAmount * 255.0f);
            ColorFilter colorFilter = null;
            // A level outside 0 to 255 gives a null filter, which clears the tint on every view
            // below.
            if (level < 0 || level > 255) {
                colorFilter = null;
            } else {
                // Filters are cached by level in one shared SparseArray, so each level is created
                // once and reused by every view.
                SparseArray<ColorFilter> sparseArray = DimmingColorFilter.FILTERS;
                colorFilter = sparseArray.get(level);
                if (colorFilter == null) {
                    colorFilter = new LightingColorFilter(Color.rgb(255 - level, 255 - level, 255 - level), 0);
                    sparseArray.put(level, colorFilter);
                }
            }
            ArrayList<FontableTextView> textViews = dimmingHelper.mDimmingTextViews;
            int textViewCount = textViews.size();
            for (int i = 0; i < textViewCount; i++) {
                FontableTextView fontableTextView = textViews.get(i);
                fontableTextView.setColorFilter(colorFilter);
                // Text views are tinted on their text, their background and each compound
                // drawable.
                Drawable background = fontableTextView.getBackground();
                if (background != null) {
                    background.setColorFilter(colorFilter);
                }
                Drawable[] compoundDrawables = fontableTextView.getCompoundDrawables();
                for (Drawable drawable : compoundDrawables) {
                    if (drawable != null) {
                        drawable.setColorFilter(colorFilter);
                    }
                }
            }
            ArrayList<FontableButton> buttons = dimmingHelper.mDimmingButtons;
            int buttonCount = buttons.size();
            for (int i = 0; i < buttonCount; i++) {
                buttons.get(i).setColorFilter(colorFilter);
            }
            ArrayList<ImageView> imageViews = dimmingHelper.mDimmingImageViews;
            int imageViewCount = imageViews.size();
            for (int i = 0; i < imageViewCount; i++) {
                imageViews.get(i).setColorFilter(colorFilter);
            }
            ArrayList<View> backgroundViews = dimmingHelper.mDimmingBackgroundViews;
            int backgroundViewCount = backgroundViews.size();
            for (int i = 0; i < backgroundViewCount; i++) {
                // Each registered background view must have a background, since it is not checked
                // for null here.
                backgroundViews.get(i).getBackground().setColorFilter(colorFilter);
            }
        }
        return changed;
    }

    public void setItemProvider(CoverItemProvider<Integer> coverItemProvider) {
        this.mItem = coverItemProvider;
    }

    @Override
    public void setMode(CarouselAdapter1DMode carouselAdapter1DMode) {
    }

    @Override
    public final boolean setSelectAmount(float amount) {
        // Whether the selection changed is decided by the shadow decoration.
        return this.mShadowDecoration.setSelectAmount(amount);
    }
}
