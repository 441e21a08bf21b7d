package com.amazon.tv.systeminfo;

import android.net.Uri;

/**
 * Data contract for the system info content provider.
 */
public final class SystemInfoContracts {
    private static final Uri AUTHORITY_URI = Uri.parse("content://com.amazon.tv.systeminfo");
    /**
     * Authority for the configuration provider, separate from AUTHORITY_URI.
     */
    public static final Uri AUTHORITY_CONFIG_URI = Uri.parse("content://com.amazon"
            + ".tv.systeminfo.configuration");

    /**
     * Configuration table contract.
     */
    public static final class Config {
        /**
         * Resolves to the "config" path under the configuration authority.
         */
        public static final Uri CONTENT_URI =
            Uri.withAppendedPath(AUTHORITY_CONFIG_URI, "config");
    }

}
