/*
 * Orders locale entries by ascending recommended rank, so rank 1 comes before rank 2. With
 * Collections.sort, entries of equal rank keep their existing order.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import com.amazon.tv.sysappsutilslib.locale.LocaleInfo;

import java.util.Comparator;

/**
 * Sort locales based on recommendation flag.
 */
final class RecommendedRankComparator implements Comparator<LocaleInfo> {
    @Override
    public int compare(final LocaleInfo localeInfo1,
                       final LocaleInfo localeInfo2) {
        return Integer.compare(localeInfo1.getRecommendedRank(),
                localeInfo2.getRecommendedRank());
    }
}
