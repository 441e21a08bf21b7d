/*
 * Sort strategy for size. It sorts the app list in place with a comparator over the per-app size
 * map and supplies the size label, metric key and details text. It is the only helper whose hint
 * depends on the device.
 */
package com.amazon.tv.settings.v2.tv.applications.sort;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.R;
import com.amazon.tv.settings.v2.tv.applications.AppSizeInfo;
import com.amazon.tv.settings.v2.tv.applications.AppSortHelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class SizeSortHelper implements SortTypeHelper
{
    @Override
    public AppSortType getSortType()
    {
        return AppSortType.SIZE;
    }

    @Override
    public void sort(AppsInfo appsInfo)
    {
        final List<ApplicationInfo> appList = appsInfo.getAppList();
        final Map<String, AppSizeInfo> appSizeInfoMap = appsInfo.getAppSizeInfoMap();
        // Reorders appsInfo's own list, so the list must be modifiable and callers read the result
        // from it.
        Collections.sort(appList, AppSortHelper.getSizeComparator(appSizeInfoMap));
    }

    @Override
    public String getName(Context context)
    {
        return context.getResources().getString(R.string.apps_sort_type_size);
    }

    @Override
    public String getMetricName()
    {
        return "apps_sort_size_key";
    }

    @Override
    public String getDetailsTextChecked(Context context)
    {
        return context.getResources().getString(R.string.apps_sort_details_size_checked);
    }

    @Override
    public String getDetailsTextUnchecked(Context context)
    {
        return context.getResources().getString(R.string.apps_sort_details_size_unchecked);
    }

    @Override
    public String getHint(Context context, DeviceInfo deviceInfo)
    {
        // deviceInfo must be non-null. A device that reports external storage gets the external
        // storage hint; any other device gets an empty string.
        return deviceInfo.hasExternalStorage()
                ? context.getResources().getString(R.string.external_storage_hint) : "";
    }
}
