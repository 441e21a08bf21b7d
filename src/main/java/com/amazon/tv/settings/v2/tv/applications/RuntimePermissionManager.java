/*
 * Checks and changes an app's runtime permissions, sorted into groups: location, storage,
 * camera, microphone and calendar. Checks go through the PackageManager given at construction, and
 * a group backed by two permissions counts as granted when either one is. Grants and revokes go
 * through ISettingsCoreService, but calendar's, which the service has no call for, go through the
 * helper's PackageManager. For location, storage and calendar they touch only the permissions the
 * app's helper reports as requested. Remote failures are logged and swallowed, so callers get no
 * signal when a change did not take effect. The FOS8 "ask every time" state is the package
 * manager's one-time flag, and all-files access is the MANAGE_EXTERNAL_STORAGE app op.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;

import com.amazon.tv.settings.core.ISettingsCoreService;

/**
 * Utility class for handling runtime permissions.
 */
public class RuntimePermissionManager {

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

    public RuntimePermissionManager(PackageManager packageManager) {
        mPackageManager = packageManager;
    }

    /**
     * Compares the PackageManager result with PERMISSION_GRANTED, so any other result reads as not
     * granted. With several permissions, one granted permission is enough.
     */
    public boolean isPermissionGranted(String packageName, String... permissions) {
        for (String permission : permissions) {
            if (mPackageManager.checkPermission(permission, packageName)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * The manifest permissions behind each group, in the order the grant and revoke methods use.
     */
    public String[] getGroupPermissionList(PermissionGroup group) {
        switch (group) {
            case LOCATION:
                return new String[] {Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION};
            case STORAGE:
                return new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case CAMERA:
                return new String[] {Manifest.permission.CAMERA};
            case MICROPHONE:
                return new String[] {Manifest.permission.RECORD_AUDIO};
            case CALENDAR:
                return new String[] {Manifest.permission.READ_CALENDAR,
                        Manifest.permission.WRITE_CALENDAR};
            default:
                Log.e(TAG, "Invalid permission group");
                return new String[0];
        }
    }

    public boolean isPermissionGroupGranted(PermissionGroup group,
            AppPermissionHelper appPermissionHelper) {
        return isPermissionGroupGranted(group, appPermissionHelper.getPackageName());
    }

    /** Photos and media access: read or write external storage. */
    public boolean isMediaStoragePermissionGranted(String packageName) {
        return isStoragePermissionGranted(packageName);
    }

    public boolean isAppOPSPermissionGranted(AppPermissionHelper appPermissionHelper,
            String opcode) {
        return appPermissionHelper.isAppOPSPermissionGranted(opcode);
    }

    /**
     * A permission is one-time ("ask every time") when the package manager carries the one-time
     * flag on it for the current user; one flagged permission of the list is enough.
     */
    public boolean isOnetimePermission(AppPermissionHelper appPermissionHelper,
            ISettingsCoreService settingsCoreService, String[] permissions) {
        for (String permission : permissions) {
            if (appPermissionHelper.isPermissionRequested(permission)
                    && (mPackageManager.getPermissionFlags(permission,
                            appPermissionHelper.getPackageName(), Process.myUserHandle())
                            & PackageManager.FLAG_PERMISSION_ONE_TIME) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * FOS8 revoke: revokes the group through the service for the current user, then sets the
     * one-time flag on the group's requested permissions for "ask every time", or clears it for a
     * plain deny.
     */
    public void revokeRuntimePermission(PermissionGroup group,
            AppPermissionHelper appPermissionHelper, ISettingsCoreService settingsCoreService,
            boolean onetime) {
        UserHandle user = Process.myUserHandle();
        revokeRuntimePermission(group, user, appPermissionHelper, settingsCoreService);
        int flag = PackageManager.FLAG_PERMISSION_ONE_TIME;
        for (String permission : getGroupPermissionList(group)) {
            if (appPermissionHelper.isPermissionRequested(permission)) {
                mPackageManager.updatePermissionFlags(permission,
                        appPermissionHelper.getPackageName(), flag, onetime ? flag : 0, user);
            }
        }
    }

    /**
     * Takes back the all-files access (MANAGE_EXTERNAL_STORAGE), which is granted as an app op
     * rather than a runtime permission, by setting the op to errored for the app.
     */
    public void revokeAppOpRuntimePermission(AppPermissionHelper appPermissionHelper,
            UserHandle user, ISettingsCoreService settingsCoreService) {
        Log.i(TAG, "Revoking app op permission: " + AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE);
        appPermissionHelper.mAppOpsManager.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                appPermissionHelper.mApplicationInfo.uid, appPermissionHelper.getPackageName(),
                AppOpsManager.MODE_ERRORED);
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
                return isPermissionGranted(packageName, Manifest.permission.CAMERA);
            case MICROPHONE:
                return isPermissionGranted(packageName, Manifest.permission.RECORD_AUDIO);
            case CALENDAR:
                return isPermissionGranted(packageName, getGroupPermissionList(group));
            default:
                Log.e(TAG, "Invalid permission group");
                return false;
        }
    }

    /**
     * Grants the group's permissions to the package from the helper, for the given user. Location
     * passes false for coarse and true for fine. Storage passes true for write and false for read.
     * Camera and microphone are granted without checking whether the app requests them; calendar
     * grants the requested ones through the package manager.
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

            case CALENDAR:
                for (String permission : new String[] {Manifest.permission.READ_CALENDAR,
                        Manifest.permission.WRITE_CALENDAR}) {
                    if (appPermissionHelper.isPermissionRequested(permission)) {
                        appPermissionHelper.mPackageManager.grantRuntimePermission(
                                appPermissionHelper.getPackageName(), permission, user);
                    }
                }
                break;

            default:
                Log.e(TAG, "Invalid permission group");
        }
    }

    /**
     * Mirrors grantRuntimePermission with the same permission order and the same boolean for each
     * permission, calling the revoke methods instead. Only location, storage and calendar are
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

            case CALENDAR:
                for (String permission : new String[] {Manifest.permission.READ_CALENDAR,
                        Manifest.permission.WRITE_CALENDAR}) {
                    if (appPermissionHelper.isPermissionRequested(permission)) {
                        appPermissionHelper.mPackageManager.revokeRuntimePermission(
                                appPermissionHelper.getPackageName(), permission, user);
                    }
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
        return isPermissionGranted(packageName, Manifest.permission.ACCESS_COARSE_LOCATION)
                || isPermissionGranted(packageName, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Read is checked first, and write is queried only when read is not granted.
     */
    private boolean isStoragePermissionGranted(String packageName) {
        return isPermissionGranted(packageName, Manifest.permission.READ_EXTERNAL_STORAGE)
                || isPermissionGranted(packageName, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }
}
