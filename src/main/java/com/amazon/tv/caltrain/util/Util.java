package com.amazon.tv.caltrain.util;

/**
 * This class includes utilities that can be used in any part of the application.
 */
public final class Util {

    /**
     * Returns a tag that is able to be logged by {@link android.util.Log#isLoggable}.
     * Its length should be no more than 23 characters, so longer names are cut to 23 characters.
     */
    public static String safeTag(String name) {
        // For example, a 30-character name keeps its first 23 characters. A name of 23 or fewer is
        // returned unchanged.
        if (name.length() > 23) {
            return name.substring(0, 23);
        } else {
            return name;
        }
    }
}
