/*
 * Decides which locale entries stay in the language list when hotel mode applies an
 * allowed-language set from the intent. The activity passes one instance to a stream filter over
 * its locale list.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.util.Log;

import com.amazon.tv.sysappsutilslib.locale.LocaleInfo;
import com.amazon.tv.sysappsutilslib.locale.LocaleSetting;

import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Hotel-mode filter keeping the current locale and the allowed languages.
 */
final class HotelModeLocaleFilter implements Predicate<LocaleInfo> {
    /**
     * Must hold a value, because the check passes it to isLocaleAllowedByFilter, which calls get()
     * on it.
     */
    private final Optional<Set<String>> allowedLanguages;
    private final LocaleSetting currentSetting;
    private final LanguageSelectActivity languageActivity;

    HotelModeLocaleFilter(final LanguageSelectActivity languageActivity,
            final Optional<Set<String>> allowedLanguages, final LocaleSetting currentSetting) {
        this.languageActivity = languageActivity;
        this.allowedLanguages = allowedLanguages;
        this.currentSetting = currentSetting;
    }

    @Override
    public boolean test(final LocaleInfo locale) {
        try {
            // An entry equal to the current setting is kept even when its code is not in the
            // allowed set. Any exception while reading or matching an entry drops only that entry
            // and leaves the rest of the stream intact.
            return locale.getLocaleSetting().equals(currentSetting)
                    || languageActivity.isLocaleAllowedByFilter(locale.getLocaleSetting(),
                    allowedLanguages);
        } catch (Exception e) {
            Log.d(LanguageSelectActivity.TAG, "Ignoring locale due to error"
                    + " (invalid/unsupported): " + locale + ", error: " + e.getMessage());
            return false;
        }
    }
}
