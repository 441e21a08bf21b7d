/*
 * Keeps at most the first 64 characters of a name and removes any that are not letters, digits,
 * '@', '-', '.', '/', ':' or '_'. For example, "cpu load%" becomes "cpuload".
 */
package com.amazon.tv.easyupgradeclientlib.metrics;

final class MetricsUtil {
    private static final char[] CLEAN_METRIC_NAME = new char[64];

    static String cleanStringForMetricName(String name) {
        int outChars = 0;
        int minLen = Math.min(name.length(), CLEAN_METRIC_NAME.length);

        // One static buffer serves every caller, so the lock keeps concurrent calls from
        // overwriting each other's characters.
        synchronized (CLEAN_METRIC_NAME) {
            name.getChars(0, minLen, CLEAN_METRIC_NAME, 0);

            for (int i = 0; i < minLen; i++) {
                char c = CLEAN_METRIC_NAME[i];

                // Valid metric chars are '@', 'A-Z', 'a-z', '-', '.', '/', '0-9', ':' and '_'
                if ((c >= '@' && c <= 'Z') ||
                        (c >= 'a' && c <= 'z') ||
                        (c >= '-' && c <= ':') || c == '_') {
                    // outChars never exceeds i, so the compaction writes in place over characters
                    // already read.
                    CLEAN_METRIC_NAME[outChars++] = c;
                }
            }

            return new String(CLEAN_METRIC_NAME, 0, outChars);
        }
    }
}
