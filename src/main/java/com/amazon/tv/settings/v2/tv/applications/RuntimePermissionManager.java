/*
 * Checks and changes an app's runtime permissions, sorted into four groups: location, storage,
 * camera and microphone. Checks go through the PackageManager given at construction, and a group
 * backed by two permissions counts as granted when either one is. Grants and revokes are static
 * and go through ISettingsCoreService. For location and storage they touch only the permissions
 * the app's helper reports as requested. Remote failures are logged and swallowed, so callers get
 * no signal when a change did not take effect.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;

import com.amazon.tv.settings.core.ISettingsCoreService;

/**
 * Utility class for handling runtime permissions.
 */
class RuntimePermissionManager {

    private static final String TAG = RuntimePermissionManager.class.getSimpleName();
    private final PackageManager mPackageManager;

    /**
     * Each group maps to one or two manifest permissions in the check, grant and revoke methods
     * below.
     */
    public enum PermissionGroup {
        LOCATION,
        STORAGE,
        CAMERA,
        MICROPHONE,
        CALENDAR
    }

    RuntimePermissionManager(PackageManager packageManager) {
        mPackageManager = packageManager;
    }

    /**
     * Compares the PackageManager result with PERMISSION_GRANTED, so any other result reads as not
     * granted.
     */
    private boolean isPermissionGranted(String permission, String packageName) {
        return mPackageManager.checkPermission(permission, packageName)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Dispatches by group. Camera and microphone each check one permission. Location and storage
     * defer to helpers that accept either of two permissions. Any constant without a case here is
     * logged and reported as not granted.
     */
    public boolean isPermissionGroupGranted(PermissionGroup group, String packageName) {
        switch (group) {
            case LOCATION:
                return isLocationPermissionGranted(packageName);
            case STORAGE:
                return isStoragePermissionGranted(packageName);
            case CAMERA:
                return isPermissionGranted(Manifest.permission.CAMERA, packageName);
            case MICROPHONE:
                return isPermissionGranted(Manifest.permission.RECORD_AUDIO, packageName);
            default:
                Log.e(TAG, "Invalid permission group");
                return false;
        }
    }

    /**
     * Grants the group's permissions to the package from the helper, for the given user. Location
     * passes false for coarse and true for fine. Storage passes true for write and false for read.
     * Camera and microphone are granted without checking whether the app requests them.
     */
    public static void grantRuntimePermission(PermissionGroup group, UserHandle user,
            AppPermissionHelper appPermissionHelper, ISettingsCoreService settingsCoreService) {
        switch (group) {
            case LOCATION:
                try {
                    // Both location grants share one try block, so a RemoteException on the coarse
                    // call skips the fine call, leaving only a log entry. An app requesting
                    // neither permission gets no call at all.
                    if (appPermissionHelper
                            .isPermissionRequested(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        settingsCoreService.grantLocationPermission(
                                appPermissionHelper.mApplicationInfo.packageName, user, false);
                    }
                    if (appPermissionHelper
                            .isPermissionRequested(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        settingsCoreService.grantLocationPermission(
                                appPermissionHelper.mApplicationInfo.packageName, user, true);
                    }

                } catch (RemoteException e) {
                    Log.e(TAG, "Unable to grant permission", e);
                }
                break;

            case STORAGE:
                try {
                    // Write is granted before read in the same try block, so a RemoteException on
                    // the write call also skips the read grant.
                    if (appPermissionHelper
                            .isPermissionRequested(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        settingsCoreService.grantStoragePermission(
                                appPermissionHelper.mApplicationInfo.packageName, user, true);
                    }
                    if (appPermissionHelper
                            .isPermissionRequested(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        settingsCoreService.grantStoragePermission(
                                appPermissionHelper.mApplicationInfo.packageName, user, false);
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "Unable to grant permission", e);
                }
                break;

            case CAMERA:
                try {
                    // Unlike location and storage, there is no requested-permission check here, so
                    // the service call is always made for camera.
                    settingsCoreService.grantCameraPermission(
                            appPermissionHelper.mApplicationInfo.packageName, user);
                } catch (RemoteException e) {
                    Log.e(TAG, "Unable to grant camera permission", e);
                }
                break;

            case MICROPHONE:
                try {
                    settingsCoreService.grantMicrophonePermission(
                            appPermissionHelper.mApplicationInfo.packageName, user);
                } catch (RemoteException e) {
                    Log.e(TAG, "Unable to grant microphone permission", e);
                }
                break;

            default:
                Log.e(TAG, "Invalid permission group");
        }
    }

    /**
     * Mirrors grantRuntimePermission with the same permission order and the same boolean for each
     * permission, calling the service's revoke methods instead. Only location and storage are
     * limited to requested permissions.
     */
    public static void revokeRuntimePermission(PermissionGroup group, UserHandle user,
            AppPermissionHelper appPermissionHelper, ISettingsCoreService settingsCoreService) {
        switch (group) {
            case LOCATION:
                try {
                    // The coarse and fine revokes share one try block, so a failure on coarse
                    // leaves fine location untouched.
                    if (appPermissionHelper
                            .isPermissionRequested(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        settingsCoreService.revokeLocationPermission(
                                appPermissionHelper.mApplicationInfo.packageName, user, false);
                    }
                    if (appPermissionHelper
                            .isPermissionRequested(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        settingsCoreService.revokeLocationPermission(
                                appPermissionHelper.mApplicationInfo.packageName, user, true);
                    }

                } catch (RemoteException e) {
                    Log.e(TAG, "Unable to revoke permission", e);
                }
                break;

            case STORAGE:
                try {
                    // Write is revoked before read, so a RemoteException on the write call leaves
                    // the read permission granted.
                    if (appPermissionHelper
                            .isPermissionRequested(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        settingsCoreService.revokeStoragePermission(
                                appPermissionHelper.mApplicationInfo.packageName, user, true);
                    }
                    if (appPermissionHelper
                            .isPermissionRequested(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        settingsCoreService.revokeStoragePermission(
                                appPermissionHelper.mApplicationInfo.packageName, user, false);
                    }
                } catch (RemoteException e) {
                    Log.e(TAG, "Unable to revoke permission", e);
                }
                break;

            case CAMERA:
                try {
                    // Camera and microphone revokes run without checking whether the app requests
                    // the permission.
                    settingsCoreService.revokeCameraPermission(
                            appPermissionHelper.mApplicationInfo.packageName, user);
                } catch (RemoteException e) {
                    Log.e(TAG, "Unable to revoke camera permission", e);
                }
                break;

            case MICROPHONE:
                try {
                    settingsCoreService.revokeMicrophonePermission(
                            appPermissionHelper.mApplicationInfo.packageName, user);
                } catch (RemoteException e) {
                    Log.e(TAG, "Unable to revoke microphone permission", e);
                }
                break;

            default:
                Log.e(TAG, "Invalid permission group");
        }
    }

    /**
     * Coarse is checked first, and fine is queried only when coarse is not granted.
     */
    private boolean isLocationPermissionGranted(String packageName) {
        return isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION, packageName)
                || isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION, packageName);
    }

    /**
     * Read is checked first, and write is queried only when read is not granted.
     */
    private boolean isStoragePermissionGranted(String packageName) {
        return isPermissionGranted(Manifest.permission.READ_EXTERNAL_STORAGE, packageName)
                || isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE, packageName);
    }
}
