/*
 * Builds log tags by prefixing ST- and truncating the rest so the result fits within 23
 * characters.
 */
package com.amazon.systemappuninstalllib;

public final class Utils {
    public static String getSafeTag(String tag) {
        String prefix = "ST-";
        // Log tags are limited to 23 characters
        if (String.valueOf(prefix).concat(String.valueOf(tag)).length() > 23) {
            // A 30-character tag keeps its first 20 characters, which gives 23 in all with the
            // prefix.
            tag = tag.substring(0, 23 - prefix.length());
        }
        return String.valueOf(prefix).concat(String.valueOf(tag));
    }
}
