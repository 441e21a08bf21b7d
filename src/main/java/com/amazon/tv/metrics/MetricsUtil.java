/*
 * Cleans text into a metric name. The first 64 characters are copied into a shared static buffer
 * and filtered in place, and the kept characters are returned as a new string; the buffer stays
 * locked the whole time.
 */
package com.amazon.tv.metrics;

public final class MetricsUtil {

    private static final char[] sCleanMetricName = new char[64];

    /**
     * Removes invalid characters from input string and returns string with
     * max length of 64 that is accepted by metrics.
     */
    public static String cleanStringForMetricName(String counterName) {
        int length = Math.min(counterName.length(), sCleanMetricName.length);
        synchronized (sCleanMetricName) {
            counterName.getChars(0, length, sCleanMetricName, 0);

            int pos = 0;

            for (int i = 0; i < length; i++) {
                char c = sCleanMetricName[i];
                // Keeps '@', letters, digits, '-', '.', '/', ':', backslash and underscore, so "a
                // b#c.1" becomes "abc.1". Truncation happens before filtering, so a 70-character
                // name can come back shorter than 64 characters.
                if (((c >= '@' && c <= 'Z') ||
                     (c >= 'a' && c <= 'z') ||
                     (c >= '-' && c <= ':') ||
                     c == '\\'
                     || c == '_')) {
                    // Writing back into the same buffer works because pos never runs ahead of i.
                    sCleanMetricName[pos++] = c;
                }
            }

            return new String(sCleanMetricName, 0, pos);
        }
    }
}
