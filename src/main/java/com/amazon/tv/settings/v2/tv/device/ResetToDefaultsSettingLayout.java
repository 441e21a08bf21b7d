/*
 * Holds the context, the device info and the two layout getters of the reset-to-defaults tree. The
 * getters read the context through their back reference to this object.
 */
package com.amazon.tv.settings.v2.tv.device;

import android.content.Context;
import android.content.Intent;

import com.amazon.tv.config.DeviceInfo;

/**
 * Generates reset to defaults settings tree.
 */
public final class ResetToDefaultsSettingLayout {
    /**
     * The two intents share the same action and differ only in the isFactoryResetAll extra, which
     * is absent here and set to false below.
     */
    public static final Intent FACTORY_RESET_ALL_INTENT =
            new Intent("android.settings.BACKUP_AND_RESET_SETTINGS");
    public static final Intent RESET_WITHOUT_ERASING_RECORDED_PROGRAMS_INTENT =
            new Intent("android.settings.BACKUP_AND_RESET_SETTINGS")
                    .putExtra("isFactoryResetAll", false);

    /**
     * The getters are built in field initializers before the constructor body assigns mContext, so
     * they may only read it later, inside get.
     */
    public final ResetToDefaultsLayoutGetter mLayoutGetter =
            new ResetToDefaultsLayoutGetter(this);
    public final FactoryResetOptionsLayoutGetter mFactoryResetOptions =
            new FactoryResetOptionsLayoutGetter(this);

    public final Context mContext;
    public final DeviceInfo mDeviceInfo;

    public ResetToDefaultsSettingLayout(final Context context,
                                        final DeviceInfo deviceInfo) {
        mContext = context;
        mDeviceInfo = deviceInfo;
    }
}
