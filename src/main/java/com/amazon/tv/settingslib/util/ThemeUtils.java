/*
 * Static helpers for reading theme attributes and secure settings. A dimension attribute is first
 * resolved to a resource id through the context's theme and then converted to pixels;
 * shouldSetBurtonTheme combines two secure setting strings.
 */
package com.amazon.tv.settingslib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.TypedValue;

public final class ThemeUtils {
    public static int getResourceFromAttr(Context context, int attr) {
        Resources.Theme currentTheme = context.getTheme();
        TypedValue typedvalueattr = new TypedValue();
        // Passing true follows attribute references through to the final resource id.
        currentTheme.resolveAttribute(attr, typedvalueattr, true);
        return typedvalueattr.resourceId;
    }

    public static int getDimensionPixelSizeFromAttr(Context context, int attr) {
        return context.getResources().getDimensionPixelSize(
                getResourceFromAttr(context, attr));
    }

    public static boolean shouldSetBurtonTheme(Context context) {
        ContentResolver cr = context.getContentResolver();
        final boolean launcherIsBurtonEnabled = Boolean.parseBoolean(
                Settings.Secure.getString(cr, "launcher.isBurtonEnabled"));
        final boolean settingsIsBurtonEnabled = Boolean.parseBoolean(
                Settings.Secure.getString(cr, "settings.isBurtonEnabled"));

        // Boolean.parseBoolean returns true only for "true" ignoring case, and false for a missing
        // (null) setting, so both settings must be set to true.
        return launcherIsBurtonEnabled && settingsIsBurtonEnabled;
    }
}
