/*
 * Loads this app's private "settings_version" preferences and its own package info once, at
 * construction, and exposes both as public final fields. A missing package entry becomes an
 * unchecked RuntimeException, so construction either yields both values or fails.
 */
package com.amazon.tv.settings.v2.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Holds the settings version preferences and the package info of this application.
 */
public final class ApplicationVersionChecker {
    private static final String PACKAGE_PREFERENCES = "settings_version";

    public final PackageInfo mPackageInfo;
    public final SharedPreferences mPreferences;

    public ApplicationVersionChecker(final Context context) {
        mPreferences = context.getSharedPreferences(PACKAGE_PREFERENCES, Context.MODE_PRIVATE);

        try {
            mPackageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Did not package info for: " + context.getPackageName());
        }
    }

}
