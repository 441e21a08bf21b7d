package com.amazon.identity.auth.device;

import android.content.Context;
import android.os.Build;

/**
 * Platform and feature checks of the library. Feature switches are boolean meta-data entries of the
 * app ("com.amazon.identity.feature.NAME"), off unless the app turns them on.
 */
public final class AppUtils {
    private static final String FEATURE_PREFIX = "com.amazon.identity.feature.";

    private AppUtils() {
    }

    public static boolean isFeatureEnabled(Context context, String feature) {
        return MetaDataUtils.getMetaDataBoolean(context, context.getPackageName(), FEATURE_PREFIX + feature);
    }

    public static boolean isPlatformAuthenticatorCheckEnabled(Context context) {
        return isFeatureEnabled(context, "PlatformAuthenticatorCheck");
    }

    public static boolean isBrowserSsoEnabled(Context context) {
        return isFeatureEnabled(context, "BrowserSso");
    }

    public static boolean isRegistrationCheckSkipped(Context context) {
        return isFeatureEnabled(context, "SkipRegistrationCheck");
    }

    /** True on the maker's own devices, where the central account service runs. */
    public static boolean isAmazonDevice(Context context) {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isPlatformSupported(Context context) {
        return isAmazonDevice(context);
    }

    /** Apps targeting Android 15 are laid out edge to edge. */
    public static boolean isEdgeToEdgeEnabled() {
        return Build.VERSION.SDK_INT >= 35;
    }

    /** The credential manager works from Android 9 on. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 28;
    }
}
