package com.amazon.i18nadapter.internal.timezone;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This class provides util methods for resource bundle.
 */
public class ResourceBundleUtil {
    private static final Locale ROOT_LOCALE = new Locale("", "");

    /**
     * Get a resource bundle. If falling back to default {@code Locale}, use the
     * Root Locale backing of the resource bundle instead.
     */
    public static ResourceBundle getBundleNoDefaultLocaleInFallback(String baseName, Locale locale) {
        // getBundle can fall back to the default locale when no exact match exists.
        ResourceBundle retVal = ResourceBundle.getBundle(baseName, locale);
        // Trigger fallback by actual locale.
        String actualLanguage = retVal.getLocale().getLanguage();
        String requestedLanguage = locale.getLanguage();
        // A bundle with an empty language is already root and is kept; otherwise a language
        // mismatch reloads root.
        if (actualLanguage.length() > 0 && !actualLanguage.equals(requestedLanguage)) {
            retVal = ResourceBundle.getBundle(baseName, ROOT_LOCALE);
        }
        return retVal;
    }
}
