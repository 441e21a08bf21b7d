/*
 * Produces a metric name from arbitrary text by first cutting it to the 64-character buffer length
 * and then keeping only allowed characters. All of this is done in one static buffer guarded by
 * its own monitor.
 */
package com.amazon.tv.settingslib.metrics;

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
                // Allowed characters are '@', A–Z, a–z, '-' through ':' (hyphen, dot, slash,
                // digits and colon), backslash and underscore. For example, "My App #2" becomes
                // "MyApp2".
                if (((c >= '@' && c <= 'Z') ||
                     (c >= 'a' && c <= 'z') ||
                     (c >= '-' && c <= ':') ||
                     c == '\\'
                     || c == '_')) {
                    sCleanMetricName[pos++] = c;
                }
            }

            return new String(sCleanMetricName, 0, pos);
        }
    }
}
