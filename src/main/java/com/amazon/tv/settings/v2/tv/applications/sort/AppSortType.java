/*
 * Maps each sort option to its single helper instance, created once when the enum class loads.
 */
package com.amazon.tv.settings.v2.tv.applications.sort;

public enum AppSortType
{
    ALPHABETICAL(new AlphabeticalSortHelper()),
    SIZE(new SizeSortHelper()),
    RECENCY(new RecencySortHelper());

    public final SortTypeHelper mSortTypeHelper;

    AppSortType(SortTypeHelper sortTypeHelper)
    {
        mSortTypeHelper = sortTypeHelper;
    }
}
