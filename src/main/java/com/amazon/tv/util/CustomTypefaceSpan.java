package com.amazon.tv.util;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import java.util.EnumMap;

/**
 * A span that changes the typeface of the text.
 * NOTE: Used for custom fonts.
 */
public final class CustomTypefaceSpan extends TypefaceSpan {

    /** Cached FontType to TypefaceSpan associations. */
    public static final EnumMap<FontUtils.FontType, TypefaceSpan> sCachedSpans = new EnumMap<>(FontUtils.FontType.class);

    /** New type face. */
    public final Typeface newType;

    public CustomTypefaceSpan(final Typeface type) {
        // The family passed here is generic; the typeface is applied directly to the paint.
        super("sans-serif");
        newType = type;
    }

    @Override
    public final void updateDrawState(final TextPaint ds) {
        ds.setTypeface(newType);
    }

    @Override
    public final void updateMeasureState(final TextPaint textPaint) {
        textPaint.setTypeface(newType);
    }
}
