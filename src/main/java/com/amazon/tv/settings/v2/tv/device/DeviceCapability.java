/*
 * Reports the profiles feature as supported only when the application context passes
 * Utils.isDeviceRegistered and Utils.isFullExperience, and Utils.isBuildVersion34orLater returns
 * false.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.content.Context;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.util.Utils;

public final class DeviceCapability {
    public static boolean isProfilesFeatureSupported() {
        Context applicationContext = SettingsApplication.getInstance().getApplicationContext();
        return Utils.isDeviceRegistered(applicationContext) && Utils.isFullExperience(applicationContext) && !Utils.isBuildVersion34orLater();
    }
}
