/*
 * Answers which runtime-permission groups one app declares, and supplies that app's name and icon.
 * The constructor filters the package's declared permissions down to
 * DYNAMIC_MANAGEABLE_PERMISSIONS and stores them in mRequestedPermissionList.
 * isPermissionRequested and isPermissionGroupRequested then read that list.
 * isAppOPSPermissionGranted asks AppOpsManager separately and does not use the list.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.app.AppOpsManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import java.util.HashSet;

import org.apache.commons.lang3.StringUtils;

public final class AppPermissionHelper {
    /**
     * Double-brace initialisation creates an anonymous HashSet subclass holding nine permissions.
     * A permission outside this set is never recorded, even when the app declares it.
     */
    public static final HashSet<String> DYNAMIC_MANAGEABLE_PERMISSIONS = new HashSet<String>() {
        {
            add("android.permission.ACCESS_FINE_LOCATION");
            add("android.permission.ACCESS_COARSE_LOCATION");
            add("android.permission.READ_EXTERNAL_STORAGE");
            add("android.permission.WRITE_EXTERNAL_STORAGE");
            add("android.permission.CAMERA");
            add("android.permission.RECORD_AUDIO");
            add("android.permission.MANAGE_EXTERNAL_STORAGE");
            add("android.permission.READ_CALENDAR");
            add("android.permission.WRITE_CALENDAR");
        }
    };
    public final HashSet<String> mRequestedPermissionList = new HashSet<>();
    public final ApplicationInfo mApplicationInfo;
    public final PackageManager mPackageManager;
    public final AppOpsManager mAppOpsManager;

    public AppPermissionHelper(ApplicationInfo applicationInfo, PackageManager packageManager, AppOpsManager appOpsManager) {
        mApplicationInfo = applicationInfo;
        mPackageManager = packageManager;
        mAppOpsManager = appOpsManager;
        try {
            mRequestedPermissionList.clear();
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in. If the lookup
            // throws, for example for an uninstalled package, the error is logged and the list
            // stays empty, so every request check answers false.
            PackageInfo packageInfo = mPackageManager.getPackageInfo(mApplicationInfo.packageName, PackageManager.GET_PERMISSIONS);
            final String[] requestedPermissions = packageInfo.requestedPermissions;
            // An app that declares no permissions gives a null array, not an empty one.
            if (requestedPermissions != null) {
                for (String permission : requestedPermissions) {
                    if (DYNAMIC_MANAGEABLE_PERMISSIONS.contains(permission)) {
                        mRequestedPermissionList.add(permission);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("AppPermissionHelper", "Could not initialize the runtime permission list", ex);
        }
    }

    public final boolean isAppOPSPermissionGranted(String permission) {
        // Null, empty or whitespace-only names return false without calling AppOpsManager.
        if (StringUtils.isBlank(permission)) {
            return false;
        }
        boolean granted = false;
        // On API 28 and below the result is always false. Above it, only MODE_ALLOWED counts, so
        // MODE_IGNORED, MODE_ERRORED and MODE_DEFAULT all read as not granted. The argument is
        // passed as an app-op name along with the app's uid and package.
        if (Build.VERSION.SDK_INT > 28)
            granted = (mAppOpsManager.unsafeCheckOpNoThrow(
                    permission, mApplicationInfo.uid, mApplicationInfo.packageName) == AppOpsManager.MODE_ALLOWED);
        return granted;
    }

    public final boolean isPermissionGroupRequested(RuntimePermissionManager.PermissionGroup permissionGroup) {
        // A group counts as requested when any of its member permissions is in the filtered list.
        // For example, an app declaring only READ_EXTERNAL_STORAGE reports STORAGE as requested.
        switch (permissionGroup) {
            case LOCATION:
                return isPermissionRequested("android.permission.ACCESS_FINE_LOCATION")
                        || isPermissionRequested("android.permission.ACCESS_COARSE_LOCATION");
            case MICROPHONE:
                return isPermissionRequested("android.permission.RECORD_AUDIO");
            case CAMERA:
                return isPermissionRequested("android.permission.CAMERA");
            case STORAGE:
                boolean permissionRequested = isPermissionRequested("android.permission.WRITE_EXTERNAL_STORAGE") || isPermissionRequested("android.permission.READ_EXTERNAL_STORAGE");
                return permissionRequested || isPermissionRequested("android.permission.MANAGE_EXTERNAL_STORAGE");
            case CALENDAR:
                return isPermissionRequested("android.permission.WRITE_CALENDAR") || isPermissionRequested("android.permission.READ_CALENDAR");
            default:
                // Any other group value is logged and answered false.
                Log.i("AppPermissionHelper", "invalid permission group");
                break;
        }
        return false;
    }

    public final String getAppName() {
        return String.valueOf(mApplicationInfo.loadLabel(mPackageManager));
    }

    public final String getPackageName() {
        return mApplicationInfo.packageName;
    }

    public final Drawable loadIcon() {
        return mApplicationInfo.loadIcon(mPackageManager);
    }

    public final HashSet<String> getRequestedPermissionsList() {
        // Returns the live set rather than a copy, so a caller's changes alter later
        // isPermissionRequested answers.
        return mRequestedPermissionList;
    }

    public final boolean isPermissionRequested(String permissionName) {
        HashSet<String> permissionList = mRequestedPermissionList;
        return permissionList.contains(permissionName);
    }
}
