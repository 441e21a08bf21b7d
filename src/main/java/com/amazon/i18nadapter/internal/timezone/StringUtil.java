package com.amazon.i18nadapter.internal.timezone;

/**
 * {@link StringUtil} provides utility methods for String.
 */
public class StringUtil {
    /**
     * Returns {@code true} if and only if the provided String is null or has a
     * length of zero.
     */
    public static boolean isEmpty(String string) {
        // Whitespace-only strings count as non-empty.
        return (string == null) || (string.length() == 0);
    }
}
