package com.amazon.neo.service.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.BaseBundle;
import android.util.Log;

import com.amazon.fireos.sdk.annotations.FireOsSdk;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PackageManagerUtils {

    private static final boolean DEBUG = false;

    /**
     * Determines if provided package is neo enabled.
     *
     * @param context context in which the package manager will be loaded from
     * @param packageName used to identify the package to be checked
     * @return true if the package is neo enabled, by providing the meta data tag: "neo.enabled",
     * else, it will return false
     */
    @FireOsSdk
    public static boolean isNeoEnabled(Context context, String packageName) {
        if (context == null) {
            Log.e(TAG, "Failed to get the context to retrieve the package manager");
            return false;
        }

        // Without the delegate package nothing counts as enabled, whatever the app manifest says.
        if (!isNeoPresent(context)) {
            return false;
        }

        PackageManager pm = context.getPackageManager();
        PackageInfo appInfo = null;
        try {
            appInfo = pm
                .getPackageInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "The package name: " + packageName + " is not found");
            return false;
        }
        return isNeoEnabledInManifest(appInfo);
    }

    private static boolean isNeoEnabledInManifest(PackageInfo packageInfo) {
        // Apps with no meta-data bundle, or without the key, are treated as not enabled.
        BaseBundle metaData = packageInfo.applicationInfo.metaData;
        if (metaData == null) {
            return false;
        }
        return metaData.getBoolean(META_DATA_NEO_ENABLED_KEY, false);
    }

    private static boolean isNeoPresent(Context context) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo neoDelegateInfo = null;
        try {
            // Presence of the delegate package is the only test; a lookup failure is logged and
            // yields false.
            neoDelegateInfo = pm
                .getPackageInfo("com.amazon.neodelegate", PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NeoDelegate package was not found.");
        }

        return neoDelegateInfo != null;
    }

    /**
     * Returns a List of the package names with the neo.enabled tag set to true.
     *
     * @return {@link List} with the package names.
     */
    @FireOsSdk
    public static List<String> listInstalledNeoPackageNames(Context context) {
        // Returns an empty list, never null, when the delegate is absent.
        if (!isNeoPresent(context)) {
            return new ArrayList<>();
        }
        List<String> results = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_META_DATA);
        for (PackageInfo packageInfo : packages) {
            if (isNeoEnabledInManifest(packageInfo)) {
                results.add(packageInfo.packageName);
            }
        }
        return results;
    }

    /**
     * Retrieves the NeoManifest.json for the provided package name in the context.
     *
     * @param context application context
     * @param appPkgName name of the package requesting the neo manifest
     * @return {@link String} with the content of the file, or null if any exception occurs.
     */
    @FireOsSdk
    public static String readNeoManifest(Context context, String appPkgName) {
        AssetManager pkgAssets = null;
        try {
            pkgAssets = context.getPackageManager().getResourcesForApplication(appPkgName)
                .getAssets();
        } catch (PackageManager.NameNotFoundException nnfe) {
            Log.e(TAG, "Failed read NeoManifest.json for " + appPkgName, nnfe);
            return null;
        }
        if (pkgAssets == null) {
            return null;
        }

        String json = null;
        try (InputStream is = pkgAssets.open("NeoManifest.json")) {
            // available() sizes the buffer, and a single read fills it; the bytes are decoded as
            // UTF-8.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            json = new String(buffer, StandardCharsets.UTF_8);
        } catch (FileNotFoundException fnf) {
            if (DEBUG) {
                Log.i(TAG,
                    "Failed read NeoManifest.json for " + appPkgName + ". NeoManifest not found");
                fnf.printStackTrace();
            }
        } catch (IOException ioe) {
            Log.e(TAG, "Failed read NeoManifest.json for " + appPkgName, ioe);
            json = null;
        }
        return json;
    }

    private static final String META_DATA_NEO_ENABLED_KEY = "neo.enabled";
    private static final String TAG = "PackageManagerUtils";
}
