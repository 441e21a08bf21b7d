package com.amazon.tv.util;

import android.graphics.Typeface;
import android.util.Log;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

/**
 * Utility methods to help when working with fonts/typefaces.
 *
 * See also {@link CustomTypefaceSpan}
 */
public final class FontUtils {

    private static final String TAG = FontUtils.class.getSimpleName();

    /**
     * Class to hold values that are used as fonts.
     */
    public enum FontType {
        /**
         * Typefaces are built when the enum class first loads; several constants share the same
         * family name.
         */
        HelveticaNeue(Typeface.create("helvetica_lt_65_medium", Typeface.NORMAL)),
        HelveticaNeueMedium(Typeface.create("helvetica_lt_65_medium", Typeface.NORMAL)),
        HelveticaNeueBold(Typeface.create("helvetica_lt_75_bold", Typeface.NORMAL)),
        HelveticaNeueLight(Typeface.create("helvetica_ne_lt_45_lt", Typeface.NORMAL)),
        HelveticaNeueUltraLight(Typeface.create("helvetica_ne_lt_45_lt", Typeface.NORMAL)),

        // Italic fonts
        HelveticaNeueLightItalic(Typeface.create("helvetica_lt_56_italic", Typeface.ITALIC)),
        HelveticaNeueBoldItalic(Typeface.create("helvetica_lt_76_bold_italic", Typeface.BOLD_ITALIC)),

        // Amazon Ember typefaces
        AmazonEmberDisplayLight(Typeface.create("amazon-ember-display-light", Typeface.NORMAL)),
        AmazonEmberDisplayRegular(Typeface.create("amazon-ember-display-regular", Typeface.NORMAL)),
        AmazonEmberDisplayMedium(Typeface.create("amazon-ember-display-medium", Typeface.NORMAL)),
        AmazonEmberDisplayBold(Typeface.create("amazon-ember-display-bold", Typeface.NORMAL));

        public final Typeface mTypeface;

        private FontType(Typeface face) {
            mTypeface = face;
        }

        /** Lazily cached result of values(). */
        public static FontType[] sFontTypes = null;
    }

    /**
     * Mapping of PFM->Locale.
     */
    public static final HashMap<String, Locale> sPfmToLocaleMap = new HashMap<String, Locale>();
    static {
        // Keys are matched exactly; a marketplace not listed here falls back to the default
        // locale.
        sPfmToLocaleMap.put("A1PA6795UKMFR9", Locale.GERMAN);
        sPfmToLocaleMap.put("A13V1IB3VIYZZH", Locale.FRENCH);
        sPfmToLocaleMap.put("A1VC38T7YXB528", Locale.JAPANESE);
        sPfmToLocaleMap.put("A1F83G8C2ARO7P", Locale.UK);
        sPfmToLocaleMap.put("ATVPDKIKX0DER", Locale.US);
    }

    /**
     * Returns the appropriately sized {@link android.graphics.Typeface}.
     *
     * @param type ordinal (integer value) of a {@link FontUtils.FontType} value to be translated to a
     *                     {@link android.graphics.Typeface}. Falls back to the default font if the
     *                     ordinal is out of range.
     */
    public static Typeface getTypeface(final int type) {
        FontType fontType = null;
        if (type >= 0) {
            final FontType[] fontTypes;
            // values() clones the array on each call, so it is cached once under the class lock.
            synchronized (FontType.class) {
                if (FontType.sFontTypes == null) {
                    FontType.sFontTypes = FontType.values();
                }
                fontTypes = FontType.sFontTypes;
            }
            // Negative or too-large ordinals leave fontType null and fall back to HelveticaNeue.
            if (type < fontTypes.length) {
                fontType = fontTypes[type];
            }
        }

        if (fontType == null) {
            Log.w(TAG, "Using default font. Valid font not supplied.");
            if (Utils.isSafeLoggable(Log.VERBOSE, TAG)) {
                Log.v(TAG, "Specified font " + type + " not in FontUtils.FontType");
            }
            return FontType.HelveticaNeue.mTypeface;
        } else {
            return fontType.mTypeface;
        }
    }

    /**
     * Set the {@link TextView#setTextLocale(Locale)} of supplied
     * {@link TextView} based on the current PFM of signed-in user.
     */
    public static void setTextViewLocaleBasedOnPfm(final TextView textView) {
        // Get the preferred marketplace of the user.
        final String fontType = UserLocationManager.getPreferredMarketplace();

        // Look up the associated Locale with that PFM.
        final Locale textLocale = sPfmToLocaleMap.get(fontType);

        if (textLocale != null) {
            textView.setTextLocale(textLocale);
        } else {
            // Unknown PFM, fall back to device settings Locale.
            final Locale fallbackLocale = Locale.getDefault();
            textView.setTextLocale(fallbackLocale);
            Log.w(TAG, "setTextViewLocaleBasedOnPfm() - Unsupported PFM " + fontType
                    + ". Falling back to user's default locale: " + fallbackLocale);
        }
    }

    /**
     * Lookup by exact constant name, case-sensitive; unknown names return null instead of a
     * default. A null name throws NullPointerException, which is not caught here.
     */
    public static Typeface getTypeface(final String font) {
        try {
            return FontType.valueOf(font).mTypeface;
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Returning null. Valid font not supplied.");
            if (Utils.isSafeLoggable(Log.VERBOSE, TAG)) {
                Log.v(TAG, "Specified font " + font + " not in FontUtils.FontType");
            }
            return null;
        }
    }
}
