/*
 * Contract each sort option implements: sort reorders the list in AppsInfo in place, and the other
 * methods give its display strings and metric key.
 */
package com.amazon.tv.settings.v2.tv.applications.sort;

import android.content.Context;

import com.amazon.tv.config.DeviceInfo;

public interface SortTypeHelper
{
    AppSortType getSortType();
    void sort(final AppsInfo appsInfo);
    String getName(Context context);
    String getMetricName();
    String getDetailsTextChecked(Context context);
    String getDetailsTextUnchecked(Context context);
    String getHint(Context context, DeviceInfo deviceInfo);
}
