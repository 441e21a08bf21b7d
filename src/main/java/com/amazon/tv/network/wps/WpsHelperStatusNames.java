/*
 * Maps a WpsHelper status code to its name by array position, with "null" for codes outside the
 * range.
 */
package com.amazon.tv.network.wps;

/** Names of the WpsHelper statuses (WPS_ONSTART_PBC .. WPS_CONNECTION_TIMEOUT) for logging. */
public final class WpsHelperStatusNames {
    private static final String[] NAMES = {"WPS_ONSTART_PBC", "WPS_ONSTART_PIN", "WPS_COMPLETE",
            "WPS_CONNECTED", "WPS_FAILED_OVERLAP", "WPS_FAILED_WEP", "WPS_FAILED_TKIP",
            "WPS_FAILED_IN_PROGRESS", "WPS_FAILED_TIMEOUT", "WPS_FAILED_GENERAL", "WPS_STATUS_CANCELLED",
            "WPS_CONNECTION_TIMEOUT"};

    private WpsHelperStatusNames() {
    }

    public static String name(final int status) {
        // A status accepted by the bounds reads NAMES[status - 1], so 3 gives "WPS_COMPLETE";
        // anything above NAMES.length, 12, gives "null".
        return status >= WpsHelper.WPS_ONSTART_PBC && status <= NAMES.length ? NAMES[status - 1] : "null";
    }
}
