/*
 * Single-line, centered text button whose look follows focus: a top-to-bottom gradient background
 * with gray_500 text when focused, a flat gray_300 background with gray_200 text otherwise. The
 * constructor builds both backgrounds once from resources and starts in the unfocused look;
 * onFocusChanged then swaps between them. focusSearch adds a fallback target when the normal
 * search lands back on this button.
 */
package com.amazon.tv.jarvisuilibrary.buttons;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;
import com.amazon.tv.utilslib.FocusUtils;

public class SecondaryButton extends TextView {
    /**
     * Both backgrounds are built once and reused on every focus change; they share the same corner
     * radius.
     */
    public GradientDrawable mFocusedBackground;
    public GradientDrawable mUnfocusedBackground;

    public SecondaryButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        int cornerRadius = getResources().getDimensionPixelSize(R.dimen.secondary_button_corner_radius);

        // Gradient runs from secondary_button_start_color at the top to gray_100 at the bottom.
        mFocusedBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{getResources().getColor(R.color.secondary_button_start_color), getResources().getColor(R.color.gray_100)});
        mFocusedBackground.setCornerRadius((float) cornerRadius);

        mUnfocusedBackground = new GradientDrawable();
        mUnfocusedBackground.setCornerRadius((float) cornerRadius);
        mUnfocusedBackground.setColor(getResources().getColor(R.color.gray_300));

        setGravity(Gravity.CENTER);
        // The typeface is created by family name, taken from a string resource.
        setTypeface(Typeface.create(getResources().getString(R.string.amazon_ember_display_medium), Typeface.NORMAL));
        // The dimension is already in pixels, so the size is set in px units to avoid scaling it
        // again.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.secondary_button_text_size));
        setSingleLine(true);
        // Width wraps the content; height is the fixed line height dimension.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, getResources().getDimensionPixelSize(R.dimen.secondary_button_line_height));
        

        setLayoutParams(layoutParams);
        int hPadding = getResources().getDimensionPixelSize(R.dimen.secondary_button_padding_left_right);
        int vPadding = getResources().getDimensionPixelSize(R.dimen.secondary_button_padding_top_bottom);
        setPadding(hPadding, vPadding, hPadding, vPadding);
        clearHighlight(); // reverts to base background
    }

    /**
     * Restores the unfocused background and gray_200 text; called from the constructor and on
     * focus loss.
     */
    public final void clearHighlight() {
        setBackground(mUnfocusedBackground);
        setTextColor(getResources().getColor(R.color.gray_200));
    }

    /**
     * Steps in only when the normal search returns this button itself; it then asks FocusUtils for
     * a view id in that direction, where -1 means none, and looks that id up from the root view.
     * Any miss keeps the normal result.
     */
    public final View focusSearch(int direction) {
        View nextFocusView = super.focusSearch(direction);
        if (this == nextFocusView) {
            int nextFocusId = FocusUtils.getClosestNextFocusId(this, direction);
            if (nextFocusId != -1) {
                View optionalNextFocusView = getRootView().findViewById(nextFocusId);
                if (optionalNextFocusView != null) {
                    nextFocusView = optionalNextFocusView;
                }
            }
        }
        return nextFocusView;
    }

    public final void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            setHighlight();
        } else {
            clearHighlight();
        }
    }

    /**
     * Focused look: the gradient background with gray_500 text.
     */
    public final void setHighlight() {
        setBackground(mFocusedBackground);
        setTextColor(getResources().getColor(R.color.gray_500));
    }
}
