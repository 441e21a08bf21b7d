/*
 * Gives each app's switch its current install-unknown-apps state from the handler's cache, looked
 * up by the app's uid. If the cache is not ready, it starts a list build.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.settingslib.Layout;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public final class ExternalAppSourcePermissionToggler extends Layout.BooleanGetter {
    public static final String TAG = Utils.getSafeTag("EasPermissionToggler");

    public final ApplicationInfo mApplicationInfo;

    public final ExternalAppSourceHandler mExternalAppSourceHandler;

    @Override
    public boolean get() {
        Log.i(
                TAG,
                "InstallUnknownAppsSettings Toggler called for  " +
                        mApplicationInfo.packageName);
        final int sourcePermissionToWrite = mApplicationInfo.uid;
        // With a null callback, the build's failure paths notify no one. This read returns at once
        // and does not wait for the build to finish.
        if (!mExternalAppSourceHandler.mIsCached.get()) {
            mExternalAppSourceHandler.buildAppList(null);
        }
        // A SparseBooleanArray returns false for a missing key. So before the cache holds this
        // uid, the switch reads as off.
        return (mExternalAppSourceHandler.mInstallUnknownAppToPermission.get(
                sourcePermissionToWrite));
    }
}
