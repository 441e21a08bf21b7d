package com.amazon.tv.settingslib.util;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.tv.leanback.scrolling.LayoutState;
import com.amazon.tv.leanback.scrolling.LayoutTransform;

/**
 * Colors the configured text and image views inside each item according to how far the item is
 * from the selection. A fraction of 0 gives the selected colors, a magnitude of 1 or more gives
 * the default colors, and values in between blend linearly. The two flags set in the constructor
 * skip the work for empty id arrays.
 */
public final class SettingsLayoutNodeColorTransform extends LayoutTransform {
    public final int mDefaultTextViewColor;
    public final int mSelectTextViewColor;
    public final int[] mTextViewIds;
    public final boolean mProcessTextViews;

    /**
     * Each ARGB channel is interpolated linearly and rounded: a ratio of 0 returns color0 and 1
     * returns color1. For a channel of 255 against 0 at ratio 0.25, 255 × 0.75 = 191.25 rounds to
     * 191.
     */
    public static int blendColor(int color0, float ratio, int color1) {
        final float r = 1.f - ratio;
        final int a = Math.round(Color.alpha(color0) * r + Color.alpha(color1) * ratio);
        final int red = Math.round(Color.red(color0) * r + Color.red(color1) * ratio);
        final int green = Math.round(Color.green(color0) * r + Color.green(color1) * ratio);
        final int blue = Math.round(Color.blue(color0) * r + Color.blue(color1) * ratio);

        return Color.argb(a, red, green, blue);
    }

    public final int mDefaultImageViewColor;
    public final int mSelectImageViewColor;
    public final int[] mImageViewIds;
    public final boolean mProcessImageViews;

    public SettingsLayoutNodeColorTransform(int defaultTextViewColor, int selectTextViewColor,
                                            int[] textViewIds, int defaultImageViewColor, int selectImageViewColor, int[] imageViewIds) {
        super(new LayoutState());
        mDefaultTextViewColor = defaultTextViewColor;
        mSelectTextViewColor = selectTextViewColor;
        mTextViewIds = textViewIds;
        // Reading the length here means both id arrays must be non-null.
        mProcessTextViews = textViewIds.length > 0;

        mDefaultImageViewColor = defaultImageViewColor;
        mSelectImageViewColor = selectImageViewColor;
        mImageViewIds = imageViewIds;
        mProcessImageViews = imageViewIds.length > 0;
    }

    @Override
    public final void transformItemView(View view, float position, float fraction, int selectedPosition) {
        // The base transform runs before the skip check, so views tagged under Integer.MAX_VALUE
        // still get it but keep their colors.
        super.transformItemView(view, position, fraction, selectedPosition);
        if (view.getTag(Integer.MAX_VALUE) != null) { // skip tagged views
            return;
        }

        // Only the distance matters, so -0.3 becomes 0.3 and 1.5 is capped at 1.
        fraction = Math.min(Math.abs(fraction), 1.f);
        if (mProcessTextViews) {
            // One blended color is computed per call and shared by every configured text id.
            final int textColor = blendColor(mSelectTextViewColor, fraction, mDefaultTextViewColor);
            for (int id : mTextViewIds) {
                View v = view.findViewById(id);
                // An id not found in this item returns null, which fails the instanceof check and
                // is skipped.
                if (v instanceof TextView) {
                    final TextView textView = (TextView) v;
                    if (textView.isEnabled()) {
                        textView.setTextColor(textColor);
                    } else {
                        // Disabled text ignores the blend and is always gray.
                        textView.setTextColor(Color.GRAY);
                    }
                }
            }
        }

        if (mProcessImageViews) {
            final int imageColor = blendColor(mSelectImageViewColor, fraction, mDefaultImageViewColor);
            for (int id : mImageViewIds) {
                View v = view.findViewById(id);
                if (v instanceof ImageView) {
                    ImageView img = (ImageView) v;
                    Object tag = img.getTag(Integer.MIN_VALUE);
                    // Only a Boolean true under the Integer.MIN_VALUE tag key removes the tint;
                    // any other tag, or none, gets the blended color.
                    if (tag instanceof Boolean && (boolean) tag) {
                        img.clearColorFilter();
                    } else {
                        // SRC_IN paints the tint wherever the image has alpha, so the icon's shape
                        // is kept but recolored.
                        img.setColorFilter(imageColor, PorterDuff.Mode.SRC_IN);
                    }
                }
            }
        }
    }

}
