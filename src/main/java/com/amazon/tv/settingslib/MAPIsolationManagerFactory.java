package com.amazon.tv.settingslib;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.identity.auth.device.MetaDataUtils;

/**
 * Shrinker-merged helper of the account library's isolated mode (the app keeps its own accounts
 * instead of sharing the device's). Static isolated mode is the app's boolean meta-data
 * "MAPIsolatedMode"; runtime isolated mode is a switch the app flips, kept in its preferences.
 */
public final class MAPIsolationManagerFactory {
    private static final String PREFS = "map_isolation_mode";
    private static final String KEY_ISOLATED = "isolated";

    private MAPIsolationManagerFactory() {
    }

    public static boolean isAppInStaticIsolatedMode(Context context) {
        return MetaDataUtils.getMetaDataBoolean(context, context.getPackageName(), "MAPIsolatedMode");
    }

    public static boolean isAppInRuntimeIsolatedMode(Context context) {
        return prefs(context).getBoolean(KEY_ISOLATED, false);
    }

    /** Switches to isolated mode; false when the app already was in it (statically or at runtime). */
    public static boolean clientDrivenSwitchAppToIsolatedMode(Context context) {
        if (isAppInStaticIsolatedMode(context) || isAppInRuntimeIsolatedMode(context)) {
            return false;
        }
        return prefs(context).edit().putBoolean(KEY_ISOLATED, true).commit();
    }

    /** Switches back to shared sign-in; false when the app is statically isolated or not isolated. */
    public static boolean clientDrivenSwitchAppToSSOMode(Context context) {
        if (isAppInStaticIsolatedMode(context) || !isAppInRuntimeIsolatedMode(context)) {
            return false;
        }
        return prefs(context).edit().putBoolean(KEY_ISOLATED, false).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
