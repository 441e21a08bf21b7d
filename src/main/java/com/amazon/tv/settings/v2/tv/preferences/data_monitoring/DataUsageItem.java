/*
 * Holds one usage row: a title, an icon, and byte counts for the current and previous month, all
 * fixed at construction. Long.compare is used instead of subtraction, so large byte counts cannot
 * overflow the int result. Comparing with any object that is not a DataUsageItem throws
 * ClassCastException.
 */
package com.amazon.tv.settings.v2.tv.preferences.data_monitoring;

import android.graphics.drawable.Drawable;

/**
 * Data class that represents the list item for each app data usage
 */
public final class DataUsageItem implements Comparable {
    public final String mTitle;
    public final Drawable mIcon;
    public final long mCurrentMonthDataUsage;
    public final long mPreviousMonthDataUsage;

    public DataUsageItem(final String title, final Drawable icon, final long currentMonthDataUsage,
                         final long previousMonthDataUsage) {
        mTitle = title;
        mIcon = icon;
        mCurrentMonthDataUsage = currentMonthDataUsage;
        mPreviousMonthDataUsage = previousMonthDataUsage;
    }

    @Override
    public final int compareTo(Object o) {
        // descending by current month usage
        return Long.compare(((DataUsageItem) o).mCurrentMonthDataUsage,
                this.mCurrentMonthDataUsage);
    }
}
