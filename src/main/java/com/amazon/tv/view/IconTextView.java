/*
 * Shows text in which bracketed keys such as [BACK] are drawn as icons. setText scans the text and
 * puts a centered drawable span over each key found in the static key-to-drawable map. It also
 * records the tallest icon height. onMeasure compares that height with the painted text bounds and
 * adds the difference to the measured height. The constructor resets the height and calls setText
 * again, so text set from XML is parsed once the fields are in place.
 */
package com.amazon.tv.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.TextView;

import com.amazon.tv.settings.v2.R;

import java.util.TreeMap;

public class IconTextView extends FontableTextView {
    /**
     * Keys match the text between the brackets exactly and case-sensitively, so "[PLAY]" is
     * replaced but "[play]" is not.
     */
    public static final TreeMap<String, Integer> sIconMap;
    /**
     * Reused by every measure pass instead of allocating a new Rect each time.
     */
    public final Rect mTextBounds;
    /**
     * Tallest intrinsic height among the icons placed by the last setText call; 0 when no icon was
     * placed.
     */
    public int mMaxDrawableHeight;

    static {
        sIconMap = new TreeMap<String, Integer>();
        sIconMap.put("BACK", R.drawable.hurley_hint_back);
        sIconMap.put("HOME", R.drawable.hurley_hint_home);
        sIconMap.put("MENU", R.drawable.hurley_hint_menu);
        sIconMap.put("REWIND", R.drawable.hurley_hint_rewind);
        sIconMap.put("PLAY", R.drawable.hurley_hint_play_pause);
        sIconMap.put("FAST_FORWARD", R.drawable.hurley_hint_ff);
        sIconMap.put("BACK_WHITE", R.drawable.hurley_hint_back_white);
        sIconMap.put("HOME_WHITE", R.drawable.hurley_hint_home_white);
        sIconMap.put("MENU_WHITE", R.drawable.hurley_hint_menu_white);
        sIconMap.put("REWIND_WHITE", R.drawable.hurley_hint_rewind_white);
        sIconMap.put("PLAY_WHITE", R.drawable.hurley_hint_play_pause_white);
        sIconMap.put("FAST_FORWARD_WHITE", R.drawable.hurley_hint_ff_white);
        sIconMap.put("A", R.drawable.thunder_hint_a);
        sIconMap.put("X", R.drawable.thunder_hint_x);
        sIconMap.put("LOCK", R.drawable.lock_icon);
        sIconMap.put("WPS", R.drawable.ic_wps);
    }

    public IconTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mTextBounds = new Rect();
        // Clears whatever the super constructor's call of the overridden setText left. The next
        // line recomputes it from the current text, whose string still contains the bracketed
        // keys.
        mMaxDrawableHeight = 0;
        setText(getText());
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getText() != null) {
            if (getText().length() != 0) {
                final String text = getText().toString();
                final Paint paint = getPaint();
                final int length = text.length();
                final Rect mTextBounds = this.mTextBounds;
                // Bounds of the raw string, brackets and keys included, not of the icons; e.g. a
                // text height of 20 with a 32 px icon adds 12 to the measured height.
                paint.getTextBounds(text, 0, length, mTextBounds);
                final int height = mTextBounds.height();
                // Grow the view so that inline icons taller than the text fit
                if (this.mMaxDrawableHeight > height) {
                    setMeasuredDimension(this.getMeasuredWidth(), this.getMeasuredHeight() + (this.mMaxDrawableHeight - height));
                }
            }
        }
    }

    // Replaces every "[KEY]" whose KEY is in sIconMap with the matching drawable
    @Override
    public final void setText(CharSequence text, final TextView.BufferType bufferType) {
        if (text == null) {
            text = "";
        }
        final SpannableString spannable = new SpannableString(text);
        final String string = text.toString();
        int start = 0;
        final int length = string.length();
        mMaxDrawableHeight = 0;
        while (start < length) {
            final int openIndex = string.indexOf("[", start);
            if (openIndex < 0) {
                break;
            }
            // A '[' with no later ']' ends the scan and leaves the rest as plain text.
            final int closeIndex = string.indexOf("]", openIndex);
            if (closeIndex < 0) {
                break;
            }
            // For "Press [BACK] now", openIndex is 6 and closeIndex 11, so the key is "BACK". In
            // "[[BACK]" the key is "[BACK", which is not in the map, so nothing is replaced.
            final String key = string.substring(openIndex + 1, closeIndex);
            if (IconTextView.sIconMap.containsKey(key)) {
                final Drawable drawable = getResources().getDrawable(IconTextView.sIconMap.get(key).intValue());
                if (drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    // The span covers the brackets too (its end, closeIndex + 1, is exclusive), so
                    // all of "[BACK]" is replaced; flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                    spannable.setSpan(new CenterableDrawableSpan(drawable), openIndex, closeIndex + 1, 33);
                    mMaxDrawableHeight = Math.max(mMaxDrawableHeight, drawable.getIntrinsicHeight());
                }
            }
            // Scanning resumes after the ']', so unknown keys are passed over as well.
            start = closeIndex + 1;
        }
        text = spannable;
        // SPANNABLE is used whatever buffer type the caller passed, so the spans are kept.
        super.setText(text, TextView.BufferType.SPANNABLE);
    }
}
