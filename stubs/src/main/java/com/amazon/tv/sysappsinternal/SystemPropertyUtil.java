// Stand-in for com.amazon.tv.sysappsinternal.SystemPropertyUtil (platform sysapps library, absent here):
// reads the device's system properties through android.os.SystemProperties.
package com.amazon.tv.sysappsinternal;

import android.os.SystemProperties;

public final class SystemPropertyUtil {
    private SystemPropertyUtil() {
    }

    /** The property's value, or "" when it is not set. */
    public static String getProperty(String key) {
        return SystemProperties.get(key);
    }

    /** The property's value, or {@code def} when it is not set or empty. */
    public static String getProperty(String key, String def) {
        String value = SystemProperties.get(key);
        return value == null || value.isEmpty() ? def : value;
    }

    /** The property's number, or {@code def} when it is not set or empty (as a device answers). */
    public static int getIntProperty(String key, int def) {
        return SystemProperties.get(key).isEmpty() ? def : SystemProperties.getInt(key, def);
    }

    public static long getLongProperty(String key, long def) {
        return SystemProperties.get(key).isEmpty() ? def : SystemProperties.getLong(key, def);
    }

    public static boolean getBooleanProperty(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }
}
