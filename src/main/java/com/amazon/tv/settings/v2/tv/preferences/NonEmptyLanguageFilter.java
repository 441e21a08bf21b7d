/*
 * Stream predicate that drops null and empty codes from the intent's allowedLanguages extra before
 * they are lowercased.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.text.TextUtils;

import java.util.function.Predicate;

/**
 * Intent language filtering stream helpers.
 */
final class NonEmptyLanguageFilter implements Predicate<String> {
    @Override
    public boolean test(final String language) {
        return !TextUtils.isEmpty(language);
    }
}
