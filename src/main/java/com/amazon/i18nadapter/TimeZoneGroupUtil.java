/*
 * Builds adapter TimeZoneGroup arrays from the backend that suits the running platform: API level
 * 34 and above uses the internal groups, older levels the ebook groups.
 */
package com.amazon.i18nadapter;

import android.annotation.TargetApi;
import android.os.Build;

import com.amazon.i18nadapter.internal.timezone.TimeZoneGroupInternal;

import java.util.Arrays;

public class TimeZoneGroupUtil {
    private static boolean isStreamLine() {
        return Build.VERSION.SDK_INT >= 34;
    }

    /**
     * @return An array of all of the available groups in the TimeZoneGroup class.
     */
    @TargetApi(34)
    public static TimeZoneGroup[] getAvailableGroups() {
        // Each backend group is wrapped by the matching constructor, keeping the backend's array
        // order.
        return isStreamLine() ? Arrays.stream(TimeZoneGroupInternal.getAvailableGroups()).map(TimeZoneGroup::new).toArray(TimeZoneGroup[]::new) :
                Arrays.stream(com.amazon.ebook.util.time.TimeZoneGroup.getAvailableGroups()).map(TimeZoneGroup::new).toArray(TimeZoneGroup[]::new);
    }
}
