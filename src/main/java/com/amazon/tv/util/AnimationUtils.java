/*
 * Groups unrelated statics: a cached test-mode flag read from default shared preferences, a debug
 * log helper under a fixed tag, an array of view attribute ids, and a Gson ObjectConstructor that
 * yields empty TreeSets.
 */
package com.amazon.tv.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.amazon.tv.settings.v2.R;
import com.amazon.weblab.mobile.metrics.ApplicationContextHolder;
import com.google.gson.internal.ObjectConstructor;

import java.util.TreeSet;

public final class AnimationUtils implements ObjectConstructor {

    /**
     * This is null until the first successful read, and volatile so that other threads see the
     * cached Boolean.
     */
    public static volatile Boolean isUnderTestCached;

    public static final int[] RecyclerView = {
            android.R.attr.orientation, android.R.attr.descendantFocusability,
            R.attr.fastScrollEnabled, R.attr.fastScrollHorizontalThumbDrawable,
            R.attr.fastScrollHorizontalTrackDrawable, R.attr.fastScrollVerticalThumbDrawable,
            R.attr.fastScrollVerticalTrackDrawable, R.attr.layoutManager,
            R.attr.reverseLayout, R.attr.spanCount, R.attr.stackFromEnd
    };

    public static boolean sIsContentLaunched = false;

    /**
     * The preference is read once and then cached. If no application context is set yet, false is
     * returned without caching, so a later call tries again.
     */
    public static boolean isUnderTest() {
        if (isUnderTestCached == null) {
            final Context contextObj;
            try {
                contextObj = ApplicationContextHolder.sApplicationContext;
                if (contextObj == null) {
                    // Throwing here sends the null context into the catch below.
                    throw new IllegalStateException("application context has not been set");
                }
            } catch (IllegalStateException e) {
                // No application context available yet.
                return false;
            }
            isUnderTestCached = PreferenceManager.getDefaultSharedPreferences(contextObj)
                    .getBoolean("com.amazon.mobile.weblab.test.isTest", false);
        }

        return isUnderTestCached;
    }

    public static void logDebugForAutomation(final String logMessage) {
        Log.d("MWAC", logMessage);
    }

    @Override
    public Object construct() {
        // Each call returns a new, empty sorted set with natural ordering.
        return new TreeSet();
    }
}
