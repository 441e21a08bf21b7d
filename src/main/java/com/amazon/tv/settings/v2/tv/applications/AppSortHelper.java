/*
 * Builds comparators that order installed applications by label, by total size, or by how long ago
 * each was used. The name comparator shares one Collator kept in static fields and rebuilt when
 * the default locale changes. The size and recency comparators read caller-supplied maps keyed by
 * package name. Apps missing from a map, or without a label, are grouped at one end of the order.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.app.usage.UsageStats;
import android.content.pm.ApplicationInfo;

import com.amazon.tv.settings.v2.SettingsApplication;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class AppSortHelper {
    /**
     * Shared by every name comparator and set only inside compare, so it stays null until the
     * first comparison.
     */
    private static Collator sCollator;
    private static Locale sRefLocale;

    public static Comparator<ApplicationInfo> getNameComparator(Map<String, String> offloadedAppsInfo) {
        return new Comparator<ApplicationInfo>() {
            public final int compare(ApplicationInfo a, ApplicationInfo b) {
                SettingsApplication application = SettingsApplication.getInstance();
                // An entry in offloadedAppsInfo replaces the package manager's label, so an app
                // present in the map is named by the map's value.
                CharSequence labelA = offloadedAppsInfo.containsKey(a.packageName) ? (CharSequence) offloadedAppsInfo.get(a.packageName) : a.loadLabel(application.getPackageManager());
                CharSequence labelB = offloadedAppsInfo.containsKey(b.packageName) ? (CharSequence) offloadedAppsInfo.get(b.packageName) : b.loadLabel(application.getPackageManager());
                // This compares references, so the collator is rebuilt whenever Locale.getDefault
                // returns a different Locale object, including on the first call, when sRefLocale
                // is still null.
                if (Locale.getDefault() != AppSortHelper.sRefLocale) {
                    AppSortHelper.sRefLocale = Locale.getDefault();
                    AppSortHelper.sCollator = Collator.getInstance(AppSortHelper.sRefLocale);
                }
                if (labelB == null && labelA == null) {
                    return 0;
                }
                // A null label sorts after a non-null one: when only b is unlabelled, a comes
                // first.
                if (labelB == null) {
                    return -1;
                }
                if (labelA == null) {
                    return 1;
                }
                Collator collator = AppSortHelper.sCollator;
                return collator.compare(labelA, labelB);
            }
        };
    }

    public static Comparator<ApplicationInfo> getSizeComparator(final Map<String, AppSizeInfo> appSizeInfoMap) {
        return new Comparator<ApplicationInfo>() {
            public final int compare(ApplicationInfo a, ApplicationInfo b) {
                AppSizeInfo appASize = appSizeInfoMap.get(a.packageName);
                AppSizeInfo appBSize = appSizeInfoMap.get(b.packageName);
                if (appBSize == null && appASize == null) {
                    return 0;
                }
                if (appBSize == null) {
                    // An app with no size entry sorts after any app that has one.
                    return -1;
                }
                if (appASize == null) {
                    return 1;
                }
                long appABytes = appASize.mTotalSize;
                // The operands are swapped so that the largest sorts first: a at 100 bytes and b
                // at 50 gives 50 compared to 100, which is negative, so a precedes b.
                return Long.valueOf(appBSize.mTotalSize).compareTo(Long.valueOf(appABytes));
            }
        };
    }

    public static Comparator<ApplicationInfo> getRecencyComparator(final Map<String, UsageStats> appUsageStatsInfoMap, final List<String> denyListForRecencySort) {
        return new Comparator<ApplicationInfo>() {
            public final int compare(ApplicationInfo a, ApplicationInfo b) {

                // Deny-listed packages sort after all other packages and compare as equal among
                // themselves.
                if (denyListForRecencySort.contains(a.packageName) && denyListForRecencySort.contains(b.packageName)) {
                    return 0;
                }
                if (denyListForRecencySort.contains(a.packageName)) {
                    return 1;
                }
                if (denyListForRecencySort.contains(b.packageName)) {
                    return -1;
                }
                UsageStats usageStatsA = appUsageStatsInfoMap.get(a.packageName);
                UsageStats usageStatsB = appUsageStatsInfoMap.get(b.packageName);
                Long minutesSinceAppALastUsed = getLastTimeUsed(usageStatsA);
                Long minutesSinceAppBLastused = getLastTimeUsed(usageStatsB);
                if (minutesSinceAppBLastused == null && minutesSinceAppALastUsed == null) {
                    return 0;
                }
                if (minutesSinceAppBLastused == null) {
                    // An app without usage stats sorts before one with stats: when b lacks stats
                    // the result is 1, which places a after b.
                    return 1;
                }
                if (minutesSinceAppALastUsed == null) {
                    return -1;
                }
                // Larger minute counts come first: a used 5 minutes ago and b used 30 minutes ago
                // gives 30 compared to 5, which is positive, so b precedes a.
                return minutesSinceAppBLastused.compareTo(minutesSinceAppALastUsed);
            }

            private static Long getLastTimeUsed(UsageStats stats) {
                if (stats == null) {
                    return null;
                }
                long lastUsed = stats.getLastTimeUsed();
                // Counts whole minutes since the last use, truncated: a gap of 90,000 ms gives 1.
                return TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - lastUsed);
            }
        };
    }
}
