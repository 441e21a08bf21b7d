/*
 * Stand-in for the AWS remote configuration SDK (...remoteconfiguration.clientcontextdecorator):
 * adds the app's and device's context (package, version, OS, locale, platform) to the attributes a
 * manager sends with its sync.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration.clientcontextdecorator;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

import java.util.Locale;

public class RemoteConfigurationAndroidClientContextDecorator {
    private final Context mContext;

    public RemoteConfigurationAndroidClientContextDecorator(Context context) {
        mContext = context;
    }

    public void decorate(RemoteConfigurationManager manager) {
        manager.mAttributes.addAttributePrivate("Android", "platform");
        manager.mAttributes.addAttributePrivate(Build.VERSION.RELEASE, "osVersion");
        manager.mAttributes.addAttributePrivate(Locale.getDefault().toLanguageTag(), "locale");
        manager.mAttributes.addAttributePrivate(mContext.getPackageName(), "appPackageName");
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            manager.mAttributes.addAttributePrivate(String.valueOf(info.getLongVersionCode()), "appVersionCode");
        } catch (PackageManager.NameNotFoundException e) {
            manager.mAttributes.addAttributePrivate(null, "appVersionCode");
        }
    }
}
