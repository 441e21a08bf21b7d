/*
 * Turns a WpsHelper state code into its constant's name for log text, and returns the string
 * "null" for any code that matches no state.
 */
package com.amazon.tv.network.wps;

/** Names of the WpsHelper states (WPS_INITIALIZED .. WPS_CANCELLED) for logging. */
public final class WpsHelperStateNames {
    private WpsHelperStateNames() {
    }

    public static String name(final int state) {
        // Case labels must be compile-time constants, so these WpsHelper fields are constant ints
        // and must all differ; two equal values would not compile.
        switch (state) {
            case WpsHelper.WPS_INITIALIZED:
                return "WPS_INITIALIZED";
            case WpsHelper.WPS_STARTED:
                return "WPS_STARTED";
            case WpsHelper.WPS_COMPLETED:
                return "WPS_COMPLETED";
            case WpsHelper.WPS_FAILED:
                return "WPS_FAILED";
            case WpsHelper.WPS_INTERNET_CONNECTED:
                return "WPS_INTERNET_CONNECTED";
            case WpsHelper.WPS_TIMEOUT:
                return "WPS_TIMEOUT";
            case WpsHelper.WPS_CANCELLED:
                return "WPS_CANCELLED";
            default:
                return "null";
        }
    }
}
