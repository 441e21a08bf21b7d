/*
 * Turns install and uninstall requests into "pm" shell commands run through Utils.executeCommand
 * and wraps each outcome in a PackageActionResult. Before installing, the APK is read with the
 * package manager, both to reject a file that is not a package and to learn the package name that
 * goes into the result. The shell command's exception message becomes the result message when a
 * command fails.
 */
package com.amazon.storage.rro;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.amazon.storage.rro.client.models.PackageActionResult;
import com.amazon.storage.rro.client.models.PackageActionStatus;
import com.amazon.storage.rro.client.models.PackageActionType;
import com.amazon.storage.rro.commons.exceptions.CommandExecutionFailedException;

import java.io.File;

/**
 * Installs and uninstalls overlay packages through the package manager shell command ("pm"), the same way the
 * overlays are enabled with "cmd overlay". A command that fails reports FAILED, so the caller's retry applies; a
 * file that is no package reports FAILED_NO_RETRY.
 */
public final class AndroidPackageActionHandler {
    public static final String TAG = Utils.getSafeTag("AndroidPackageActionHandler");
    public final Context mContext;
    public final PackageManager mPackageManager;

    public AndroidPackageActionHandler(final Context context, final PackageManager packageManager) {
        this.mContext = context;
        this.mPackageManager = packageManager;
    }

    public PackageActionResult installPackage(final File apkFile) {
        // Flags 0 asks for the basic package info only, which is enough to read packageName and to
        // tell whether the file parses as a package at all.
        final PackageInfo archiveInfo = mPackageManager.getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
        if (archiveInfo == null) {
            Log.e(TAG, "Not a valid package file: " + apkFile.getName());
            // The package name is empty because none could be read from the file.
            return new PackageActionResult("", PackageActionType.INSTALL, PackageActionStatus.FAILED_NO_RETRY,
                    "Not a valid package file: " + apkFile.getName());
        }
        try {
            // "-r" replaces an installed package of the same name instead of failing, and "--user
            // current" limits the install to the current user.
            Utils.executeCommand("pm", "install", "-r", "--user", "current", apkFile.getAbsolutePath());
            Log.i(TAG, "Installed " + archiveInfo.packageName);
            return new PackageActionResult(archiveInfo.packageName, PackageActionType.INSTALL,
                    PackageActionStatus.SUCCESS, "Installed " + apkFile.getName());
        } catch (CommandExecutionFailedException e) {
            // The exception's message is carried into the result so the caller can see why the
            // command failed.
            Log.e(TAG, "Install failed for " + archiveInfo.packageName, e);
            return new PackageActionResult(archiveInfo.packageName, PackageActionType.INSTALL,
                    PackageActionStatus.FAILED, e.getMessage());
        }
    }

    public PackageActionResult uninstallPackage(final String packageName) {
        try {
            // Removes the package for the current user only, matching the user the install
            // targets.
            Utils.executeCommand("pm", "uninstall", "--user", "current", packageName);
            Log.i(TAG, "Uninstalled " + packageName);
            return new PackageActionResult(packageName, PackageActionType.UNINSTALL, PackageActionStatus.SUCCESS,
                    "Uninstalled " + packageName);
        } catch (CommandExecutionFailedException e) {
            Log.e(TAG, "Uninstall failed for " + packageName, e);
            return new PackageActionResult(packageName, PackageActionType.UNINSTALL, PackageActionStatus.FAILED,
                    e.getMessage());
        }
    }
}
