/*
 * Reads one value from the manifest meta-data of an installed package. Both lookups share the same
 * steps and differ only in their fallback: false for the boolean, null for the string.
 */
package com.amazon.identity.auth.device;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;

public final class MetaDataUtils {
    public static Boolean getMetaDataBoolean(Context context, String packageName, String key) {
        BaseBundle bundle;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 128);
            if (applicationInfo != null) {
                // metaData is itself null when the package declares no meta-data, which the null
                // check below also catches.
                bundle = applicationInfo.metaData;
            } else {
                Logger.logWarning("MetaDataUtils", "Could not get application meta data for installed package.");
                bundle = null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is logged and treated like absent meta-data.
            Logger.logError("MetaDataUtils", "Could not get meta data for the application", e);
            bundle = null;
        }
        if (bundle == null) {
            return Boolean.FALSE;
        }
        // A missing key, or a value that is not a boolean, yields false.
        return Boolean.valueOf(bundle.getBoolean(key, false));
    }

    public static String getMetaDataString(Context context, String packageName, String key) {
        BaseBundle bundle;
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 128);
            if (applicationInfo != null) {
                bundle = applicationInfo.metaData;
            } else {
                Logger.logWarning("MetaDataUtils", "Could not get application meta data for installed package.");
                bundle = null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError("MetaDataUtils", "Could not get meta data for the application", e);
            bundle = null;
        }
        if (bundle == null) {
            return null;
        }
        // Yields null when the key is missing or its value is not a string.
        return bundle.getString(key);
    }
}
