/*
 * Bundles the inputs the sort helpers read; each helper reads only appList and its own maps or
 * lists, so unused fields may stay null.
 */
package com.amazon.tv.settings.v2.tv.applications.sort;

import android.app.usage.UsageStats;
import android.content.pm.ApplicationInfo;

import com.amazon.tv.settings.v2.tv.applications.AppSizeInfo;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;

@AllArgsConstructor
@Getter
@Builder
public final class AppsInfo
{
    /**
     * The helpers sort this list in place.
     */
    public final List<ApplicationInfo> appList;
    public final Map<String, AppSizeInfo> appSizeInfoMap;
    public final Map<String, UsageStats> usageStatsMap;
    public final List<String> denyListForRecencySort;
    public final Map<String, String> offloadedAppsInfo;
}
