// Stand-in for com.amazon.tv.sysappsinternal.Constants (platform sysapps library, absent here):
// the constants this app reads, with the platform's values.
package com.amazon.tv.sysappsinternal;

public final class Constants {
    private Constants() {
    }

    public static final long GB_IN_BYTES = 1024L * 1024L * 1024L;
    /** Settings.Secure key of the screen magnifier switch. */
    public static final String KEY_DISPLAY_MAGNIFICATION_SETTING = "accessibility_display_magnification_enabled";
    /** WifiManager's broadcast sent when the list of saved networks changes. */
    public static final String CONFIGURED_NETWORKS_CHANGED_ACTION = "android.net.wifi.CONFIGURED_NETWORKS_CHANGE";
    /** WifiManager's broadcast sent when a network's link configuration changes. */
    public static final String LINK_CONFIGURATION_CHANGED_ACTION = "android.net.wifi.LINK_CONFIGURATION_CHANGED";
}
