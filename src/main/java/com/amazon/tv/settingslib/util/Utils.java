/*
 * Reads values from the context's current theme by attribute id.
 */
package com.amazon.tv.settingslib.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public final class Utils {
    public static int getColorFromAttr(final Context context, int resId) {
        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();
        // With resolveRefs set, references are followed to the final value; if the attribute is
        // not found, data keeps its initial 0.
        theme.resolveAttribute(resId, typedValue, true);
        return typedValue.data;
    }

    public static int getDimensionPixelSizeFromAttr(final Context context, int resId) {
        Resources.Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();
        theme.resolveAttribute(resId, typedValue, true);
        // The resolved data is a packed dimension, converted to pixels with the display metrics.
        return TypedValue.complexToDimensionPixelSize(typedValue.data,
                context.getResources().getDisplayMetrics());
    }
}
