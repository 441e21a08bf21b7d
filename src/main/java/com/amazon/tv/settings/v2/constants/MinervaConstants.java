/*
 * Groups constants; Common holds a default count of one, boxed as a Long.
 */
package com.amazon.tv.settings.v2.constants;

public final class MinervaConstants {

    public static final class Common {
        public static final Long DEFAULT_COUNT = 1L;
    }
}
