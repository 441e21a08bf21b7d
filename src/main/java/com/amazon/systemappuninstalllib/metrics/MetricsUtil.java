package com.amazon.systemappuninstalllib.metrics;

/**
 * Class that is inherently thread-safe because we always lock on the SHARED array being used to
 * store data as temporarily as possible. We do that instead of simply synchronizing the whole
 * method so the benefits of having attempted to re-use memory wouldn't be totally lost.
 */
final class MetricsUtil {

    /**
     * Temporary array used to store characters to be used in constructing strings
     */
    private static final char[] CLEAN_METRIC_NAME = new char[64];

    /**
     * Clean a string for use as a metric name: it is cut to 64 characters and only
     * letters, digits, '@', '-', '.', '/', ':', '\' and '_' are kept.
     * Note we don't need to include - as it is already present in the range.
     *
     * @param metricName the metric name to clean
     */
    static String cleanStringForMetricName(String metricName) {
        // Only the first 64 characters are examined. Characters are dropped after the cut, so the
        // result may be shorter than 64 even when the input is longer.
        int length = Math.min(metricName.length(), CLEAN_METRIC_NAME.length);
        int index = 0;
        // The shared buffer must stay locked from copy through String creation. Otherwise another
        // thread could overwrite it mid-clean.
        synchronized (CLEAN_METRIC_NAME) {
            metricName.getChars(0, length, CLEAN_METRIC_NAME, 0);
            for (int i = 0; i < length; i++) {
                char c = CLEAN_METRIC_NAME[i];
                // '@'..'Z' covers '@' and upper-case letters. '-'..':' covers '-', '.', '/',
                // digits and ':'. For example, "a b!c" becomes "abc".
                if ((c >= '@' && c <= 'Z') || (c >= 'a' && c <= 'z')
                        || (c >= '-' && c <= ':') || c == '\\' || c == '_') {
                    // The write index never passes the read index, so compacting in place is safe.
                    CLEAN_METRIC_NAME[index++] = c;
                }
            }
            return new String(CLEAN_METRIC_NAME, 0, index);
        }
    }
}
