/*
 * Sets up the optional browser SSO plugin. init registers the plugin with a new
 * AppToBrowserSsoDependencyImpl only when isSupported finds the plugin class and browser SSO is
 * enabled for the context. The class lookup runs at most once per process, and its result is
 * cached in a static field shared by all callers.
 */
package com.amazon.identity.auth.device;

import android.content.Context;

import com.amazon.identity.mobi.browsersso.api.AppToBrowserSSOPlugin;

public final class AppToBrowserSsoPluginHelper {
    /**
     * A null value means the class lookup has not run yet; TRUE or FALSE is the cached result.
     */
    public static volatile Boolean supported = null;
    public static AppToBrowserSsoPluginHelper instance = null;
    public final Context context;

    public AppToBrowserSsoPluginHelper(Context context) {
        this.context = context;
    }

    /**
     * When the plugin class exists but browser SSO is disabled, it only logs and leaves the plugin
     * uninitialised.
     */
    public final synchronized void init() {
        if (AppToBrowserSsoPluginHelper.isSupported()) {
            if (AppUtils.isBrowserSsoEnabled(this.context)) {
                AppToBrowserSSOPlugin.init(new AppToBrowserSsoDependencyImpl());
            } else {
                Logger.info("AppToBrowserSSOPluginHelper");
            }
        }
    }

    // Checks once whether the optional browser SSO plugin is on the classpath and caches the result
    public static boolean isSupported() {
        // The class lock makes the check-then-set on supported atomic, so concurrent first calls
        // perform only one lookup.
        synchronized (AppToBrowserSsoPluginHelper.class) {
            // Used only to log how long the lookup took.
            long currentTimeMillis = System.currentTimeMillis();
            if (supported == null) {
                try {
                    Class.forName("com.amazon.identity.mobi.browsersso.api.AppToBrowserSSOPlugin");
                    Logger.info("AppToBrowserSSOPluginHelper", "AppToBrowserSSOPluginHelper is supported");
                } catch (ClassNotFoundException e) {
                    Logger.warn("AppToBrowserSSOPluginHelper", "AppToBrowserSSOPluginHelper is not supported, taking milliseconds: " + (System.currentTimeMillis() - currentTimeMillis));
                    supported = Boolean.FALSE;
                    return false;
                }
                Logger.info("AppToBrowserSSOPluginHelper", "Initializing AppToBrowserSSOPluginHelper taking milliseconds: " + (System.currentTimeMillis() - currentTimeMillis));
                supported = Boolean.TRUE;
                return true;
            }
            boolean booleanValue = supported.booleanValue();
            return booleanValue;
        }
    }
}
