package com.amazon.tv.settings.v2.util;

import com.amazon.tv.settings.v2.tv.applications.AppPermissionHelper;
import com.amazon.tv.settings.v2.tv.applications.RuntimePermissionManager;

/**
 * Provides the utility to manage Permissions
 */
public final class PermissionUtils {

    /**
     * Checks the grant state of a permission for an app
     *
     * @param permission the permission to be checked
     * @param applicationHelper  the helper for fetching requested permissions of app
     * @param runtimePermissionManager fetches whether permission is granted or not
     *
     * @return  true if the permission is not requested by the app, otherwise whether it is granted
     */
    public static boolean isPermissionGrantPending(String permission, AppPermissionHelper applicationHelper, RuntimePermissionManager runtimePermissionManager) {
        // A permission the app does not request counts as true. A requested permission returns its
        // current grant state for the helper's package name.
        if (applicationHelper.isPermissionRequested(permission)) {
            return runtimePermissionManager.isPermissionGranted(applicationHelper.mApplicationInfo.packageName, permission);
        }
        return true;
    }
}
