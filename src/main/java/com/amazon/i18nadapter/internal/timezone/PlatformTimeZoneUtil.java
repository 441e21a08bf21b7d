package com.amazon.i18nadapter.internal.timezone;

import android.annotation.TargetApi;
import android.icu.text.TimeZoneNames;
import android.icu.util.TimeZone;
import android.icu.util.ULocale;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * {@link PlatformTimeZoneUtil} contains various TimeZone utility methods.
 */
final class PlatformTimeZoneUtil {
    /* Resource bundle with all the time zone names. */
    private static final String RB_NAME =
            "com.amazon.i18nadapter.internal.timezone.resources.TimeZoneUtilResources";

    // Jerusalem uses a dedicated resource string instead of the derived exemplar name.
    private static final String ASIA_JERUSALEM = "Asia/Jerusalem";

    public PlatformTimeZoneUtil() {}

    /**
     * Returns the exemplar name for a given TimeZone ID using the Default Locale.
     */
    public static String getExemplarName(String timeZoneId) {
        return getExemplarName(timeZoneId, Locale.getDefault());
    }

    /**
     * Returns the exemplar name for a given TimeZone ID and Locale.
     */
    @TargetApi(34)
    public static String getExemplarName(String timeZoneId, Locale locale) {
        String retValue;
        // Jerusalem is read from a bundled resource instead of ICU.
        if (ASIA_JERUSALEM.equals(timeZoneId)) {
            // Return "" if the RB couldn't be found
            retValue = "";
            try {
                // The helper drops to the root bundle rather than the device default locale, so
                // another language never leaks in.
                final ResourceBundle timeZoneRb = ResourceBundleUtil.getBundleNoDefaultLocaleInFallback(RB_NAME, locale);
                final String timeZoneEnglishName = timeZoneRb.getString("exemplar.location.name.for.asia.jerusalem");
                retValue = timeZoneEnglishName;
            } catch (MissingResourceException e) {
                // Keep the empty name
            }
        } else {
            // TimeZoneNames returns exemplar city names!
            retValue = TimeZoneNames.getInstance(locale).getExemplarLocationName(timeZoneId);
            // ICU can return the region code instead of a city; a match counts as no real name.
            String countryCode;
            try {
                countryCode = TimeZone.getRegion(timeZoneId);
            } catch (IllegalArgumentException e) {
                // Unknown ids have no region
                countryCode = null;
            }
            if (StringUtil.isEmpty(retValue) || retValue.equals(countryCode)) {
                // English is tried next as a fallback before deriving a name from the id.
                retValue = TimeZoneNames.getInstance(ULocale.forLanguageTag("en"))
                        .getExemplarLocationName(timeZoneId);
                if (StringUtil.isEmpty(retValue) || retValue.equals(countryCode)) {
                    // If the timeZoneId contains a forward slash, just return
                    // the text after the last slash.
                    if (timeZoneId.indexOf('/') >= 0) {
                        // Example: "America/Port_of_Spain" gives "Port of Spain". Ids without a
                        // slash keep the empty or region value.
                        retValue = timeZoneId.substring(timeZoneId.lastIndexOf('/') + 1).replace('_', ' ');
                    }
                }
            }
        }

        return retValue;
    }
}
