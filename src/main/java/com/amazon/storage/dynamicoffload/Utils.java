/*
 * Shared helpers: a SecureRandom instance and a builder for log tags that keeps them within
 * Android's 23-character tag limit.
 */
package com.amazon.storage.dynamicoffload;

import java.security.SecureRandom;

/**
 * Utils class for providing common utilities required for
 * Dynamic cache clearing
 */
public final class Utils {
    public static final SecureRandom RANDOM = new SecureRandom();
    private static final int MAX_LOGTAG_LENGTH = 23;
    private static final String SCRUBBED_TAG_PREFIX = "ST-";

    /**
     * Get the log tag for the logs emitted from the client
     */
    public static String getSafeTag(String tag) {
        // For example, "ClearCacheRemoteConfig" becomes "ST-ClearCacheRemoteConfig", which is 25
        // characters, and is cut to "ST-ClearCacheRemoteConf".
        String scrubbedTag = SCRUBBED_TAG_PREFIX.concat(tag);
        if (scrubbedTag.length() > MAX_LOGTAG_LENGTH) {
            scrubbedTag = scrubbedTag.substring(0, MAX_LOGTAG_LENGTH);
        }
        return scrubbedTag;
    }
}
