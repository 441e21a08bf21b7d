/*
 * Supplies the app's own package version code as a pivot string. The value is worked out on the
 * first call to providePivotValue and cached in mOobeVersion for every later call. A system
 * property can force a fixed test value instead, and a failed package lookup yields a fixed
 * default.
 */
package com.amazon.tv.oobe.metricsclient.custompivots;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.amazon.tv.sysappsinternal.SystemPropertyUtil;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public final class ApkVersionPivotProvider implements IPivotProvider {
    /**
     * This is the only argument of the Lombok-generated constructor, since it is the sole final
     * field.
     */
    public final Context mContext;
    public String mOobeVersion = null;

    public static final String TAG;

    static {
        // Log tags are limited to 23 characters
        String tag = "OOBE.MC." + ApkVersionPivotProvider.class.getSimpleName();
        // Here the 31-character "OOBE.MC.ApkVersionPivotProvider" is cut to
        // "OOBE.MC.ApkVersionPivot".
        TAG = tag.length() > 23 ? tag.substring(0, 23) : tag;
    }

    @Override
    public String providePivotValue() {
        // Null means not yet computed; once any branch below sets a value, no property read or
        // package lookup happens again, including after a failed lookup.
        if (mOobeVersion == null) {
            boolean enableMetricHook = SystemPropertyUtil.getBooleanProperty("enableMetricHook", false);
            if (enableMetricHook) {
                mOobeVersion = "TestHookPackageVersion";
            } else {
                try {
                    PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                    // From Android P the long version code is used; with versionCode 42 and no
                    // major part, both branches give "42".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        mOobeVersion = String.valueOf(info.getLongVersionCode());
                    } else {
                        mOobeVersion = String.valueOf(info.versionCode);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "Failing fetching package info; " + "Adding default package version");
                    mOobeVersion = "DefaultPackageVersion";
                }
            }
        }

        return mOobeVersion;
    }
}
