/*
 * Sort strategy for recency. It sorts the app list in place using usage statistics together with a
 * deny list, both handed to the comparator. It also supplies the recency label, metric key and
 * details text.
 */
package com.amazon.tv.settings.v2.tv.applications.sort;

import android.app.usage.UsageStats;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.applications.AppSortHelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class RecencySortHelper implements SortTypeHelper
{
    @Override
    public AppSortType getSortType()
    {
        return AppSortType.RECENCY;
    }

    @Override
    public void sort(AppsInfo appsInfo)
    {
        final List<ApplicationInfo> appList = appsInfo.getAppList();
        final Map<String, UsageStats> usageStatsMap = appsInfo.getUsageStatsMap();
        final List<String> denyListForRecencySort = appsInfo.getDenyListForRecencySort();

        // The sort reorders appsInfo's own list, which must be modifiable.
        Collections.sort(appList, AppSortHelper.getRecencyComparator(usageStatsMap, denyListForRecencySort));
    }

    @Override
    public String getName(Context context)
    {
        return context.getResources().getString(R.string.apps_sort_type_recency);
    }

    @Override
    public String getMetricName()
    {
        // A fixed metric key, distinct from the alphabetical and size keys.
        return "apps_sort_recency_key";
    }

    @Override
    public String getDetailsTextChecked(Context context)
    {
        return context.getResources().getString(R.string.apps_sort_details_recency_checked);
    }

    @Override
    public String getDetailsTextUnchecked(Context context)
    {
        return context.getResources().getString(R.string.apps_sort_details_recency_unchecked);
    }

    @Override
    public String getHint(Context context, DeviceInfo deviceInfo)
    {
        // Recency never shows a hint.
        return "";
    }
}
