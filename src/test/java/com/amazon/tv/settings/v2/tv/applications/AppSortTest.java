/*
 * Calls the sort helpers of three AppSortType values directly. Each test wraps a mutable list of
 * ApplicationInfo in an AppsInfo together with sizes, a deny list and labels, and then reads the
 * package order from that same list. The sort therefore has to reorder the list it was given in
 * place. The usage map is always empty.
 */
package com.amazon.tv.settings.v2.tv.applications;

import static org.junit.Assert.assertEquals;

import android.app.usage.UsageStats;
import android.content.pm.ApplicationInfo;

import com.amazon.tv.settings.v2.tv.applications.sort.AppSortType;
import com.amazon.tv.settings.v2.tv.applications.sort.AppsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppSortTest {
    /**
     * Only packageName is set; the sorts under test find everything else through the maps keyed by
     * it.
     */
    private static ApplicationInfo app(String pkg) {
        ApplicationInfo info = new ApplicationInfo();
        info.packageName = pkg;
        return info;
    }

    private static List<String> packages(List<ApplicationInfo> apps) {
        List<String> names = new ArrayList<>();
        for (ApplicationInfo a : apps) {
            names.add(a.packageName);
        }
        return names;
    }

    /**
     * Usage stats are passed as an empty map, so recency has nothing to rank by except the deny
     * list.
     */
    private static AppsInfo appsInfo(List<ApplicationInfo> apps, Map<String, AppSizeInfo> sizes,
            List<String> denyList, Map<String, String> labels) {
        return new AppsInfo(apps, sizes, new HashMap<String, UsageStats>(), denyList, labels);
    }

    @Test
    public void alphabeticalSortOrdersByLabel() {
        // Copying into an ArrayList gives the sort a list it can reorder freely.
        List<ApplicationInfo> apps = new ArrayList<>(Arrays.asList(app("p.c"), app("p.a"), app("p.b")));
        Map<String, String> labels = new HashMap<>();
        labels.put("p.a", "Zebra");
        labels.put("p.b", "apple");
        labels.put("p.c", "Mango");

        AppSortType.ALPHABETICAL.mSortTypeHelper.sort(appsInfo(apps, null, null, labels));

        // The expected order "apple", "Mango", "Zebra" shows that case is ignored: a
        // case-sensitive compare would put "apple" after the capitalised "Mango" and "Zebra".
        assertEquals(Arrays.asList("p.b", "p.c", "p.a"), packages(apps));
    }

    @Test
    public void sizeSortPutsLargestFirstAndUnmeasuredLast() {
        List<ApplicationInfo> apps = new ArrayList<>(Arrays.asList(app("small"), app("unknown"), app("big")));
        Map<String, AppSizeInfo> sizes = new HashMap<>();
        sizes.put("small", new AppSizeInfo(1, 1, 0, 10, 0));
        sizes.put("big", new AppSizeInfo(10, 10, 0, 20, 0));

        // Labels and the deny list are null here, so the size sort must not depend on them.
        AppSortType.SIZE.mSortTypeHelper.sort(appsInfo(apps, sizes, null, null));

        // "unknown" has no entry in the size map and is expected after both measured apps.
        assertEquals(Arrays.asList("big", "small", "unknown"), packages(apps));
    }

    @Test
    public void recencySortPutsDenyListedAppsLast() {
        List<ApplicationInfo> apps = new ArrayList<>(Arrays.asList(app("denied"), app("used")));

        AppSortType.RECENCY.mSortTypeHelper.sort(
                appsInfo(apps, null, Collections.singletonList("denied"), null));

        // With no usage data, the deny-listed app still has to move behind the one that is not
        // listed.
        assertEquals(Arrays.asList("used", "denied"), packages(apps));
    }
}
