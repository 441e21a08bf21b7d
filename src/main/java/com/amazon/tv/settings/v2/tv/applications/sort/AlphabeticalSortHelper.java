/*
 * Sort strategy for alphabetical order. It sorts the shared app list in place with a comparator
 * built from the offloaded-apps map. It also supplies the label, metric key and details text for
 * this option.
 */
package com.amazon.tv.settings.v2.tv.applications.sort;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.applications.AppSortHelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class AlphabeticalSortHelper implements SortTypeHelper
{
    @Override
    public AppSortType getSortType()
    {
        return AppSortType.ALPHABETICAL;
    }

    @Override
    public void sort(AppsInfo appsInfo)
    {
        final List<ApplicationInfo> appList = appsInfo.getAppList();
        final Map<String, String> offloadedAppsInfo = appsInfo.getOffloadedAppsInfo();
        // Collections.sort is stable and reorders the list held by appsInfo, so callers see the
        // new order through the same reference; the list must be modifiable.
        Collections.sort(appList, AppSortHelper.getNameComparator(offloadedAppsInfo));
    }

    @Override
    public String getName(Context context)
    {
        return context.getResources().getString(R.string.apps_sort_type_alphabetical);
    }

    @Override
    public String getMetricName()
    {
        return "apps_sort_alphabetical_key";
    }

    @Override
    public String getDetailsTextChecked(Context context)
    {
        return context.getResources().getString(R.string.apps_sort_details_alphabet_checked);
    }

    @Override
    public String getDetailsTextUnchecked(Context context)
    {
        return context.getResources().getString(R.string.apps_sort_details_alphabet_unchecked);
    }

    @Override
    public String getHint(Context context, DeviceInfo deviceInfo)
    {
        // No hint is shown for this sort type, so an empty string is returned.
        return "";
    }
}
