/*
 * Sets a fixed security type value on a given Wi-Fi configuration in one platform call.
 */
package com.amazon.tv.config;

import android.net.wifi.WifiConfiguration;

public final class DrmUtilsApiCompat {
    public static void applySecurityParams(WifiConfiguration wifiConfiguration) {
        wifiConfiguration.setSecurityParams(4);
    }
}
