/*
 * Supplies an "AppVersion" dimension whose value is the version name of the context's own package.
 * The name is read from the package manager on the first call and kept in a field, so later calls
 * return the stored value without another lookup.
 */
package com.amazon.fossettingsphotosaccessor.metrics.minerva;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.util.Pair;

public final class AppVersionDimensionProvider implements DimensionProvider {
    public final Context context;
    public String appVersionName;

    public AppVersionDimensionProvider(final Context context) {
        this.context = context;
    }

    @Override
    public final Pair<String, String> getDimension() {
        final Context context = this.context;
        if (appVersionName == null) {
            try {
                final PackageManager pm = context.getPackageManager();
                final PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                appVersionName = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("AppVrsnDimensionPrvdr", "Could not get the package name.", e);
            }

            // Covers both a failed lookup and a package with no version name, so later calls reuse
            // "Unknown" instead of retrying.
            if (appVersionName == null) {
                appVersionName = "Unknown";
            }
        }

        String appVersion = appVersionName;
        return new Pair<>("AppVersion", appVersion);
    }
}
