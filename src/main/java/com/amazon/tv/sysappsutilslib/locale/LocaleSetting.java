/*
 * Pairs a required primary locale with optional secondary locales and derives a slash-joined tag
 * string and a DLS-pair flag from them; Lombok's value equality lets instances collapse as set
 * members.
 */
package com.amazon.tv.sysappsutilslib.locale;

import java.util.List;
import java.util.Locale;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@AllArgsConstructor(access = AccessLevel.PUBLIC)
@Builder
@EqualsAndHashCode
@Getter
@ToString
public final class LocaleSetting {
    @NonNull public final Locale primaryLocale;
    public final List<Locale> secondaryLocales;

    /**
     * Returns null when the list is null or empty; otherwise joins the BCP 47 tags with '/', e.g.
     * [fr-CA, en-US] gives "fr-CA/en-US".
     */
    public final String getSecondaryLocalesCode() {
        String str = null;
        List<Locale> secondaryLocales = this.secondaryLocales;
        if (secondaryLocales != null) {
            if (secondaryLocales.isEmpty()) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            int size = secondaryLocales.size();
            sb.append(secondaryLocales.get(0).toLanguageTag());
            if (size > 1) {
                for (int i = 1; i < secondaryLocales.size(); i++) {
                    sb.append("/");
                    sb.append(secondaryLocales.get(i).toLanguageTag());
                }
            }
            str = sb.toString();
        }
        return str;
    }

    /**
     * True exactly when at least one secondary locale exists.
     */
    public final boolean isDLSPair() {
        List<Locale> secondaryLocales = this.secondaryLocales;
        return secondaryLocales != null && !secondaryLocales.isEmpty();
    }
}
