package com.amazon.tv.utils;

/**
 * Utility methods used in this library.
 */
public final class Utils {

    /**
     * Truncates the given tag to at most 23 characters.
     */
    public static String safeTag(String tag) {
        // A null tag throws NullPointerException here; a 30-character tag comes back as its first
        // 23 characters.
        int tagLength = tag.length();
        if (tagLength > 23) {
            tag = tag.substring(0, 23);
        }
        return tag;
    }
}
