/*
 * Decides whether the broadcast channels entry appears in the accessibility menu and owns the
 * getter that builds that entry. shouldShowLayout requires the device capability first and then
 * checks the region against a fixed exclusion list. The layout getter reads mContext back from
 * this object when it builds the entry.
 */
package com.amazon.tv.settings.v2.tv.accessibility;

import android.content.Context;

import com.amazon.ftvcapabilitylibrary.constants.Capability;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.sysappsinternal.SystemPropertyUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Class to control Broadcast Channels Settings Menu
 */
public final class BroadcastChannelsSettingLayout {
    /**
     * List.contains compares exactly, so a lower-case region value such as "tw" would not match.
     */
    public static final List<String> EXCLUDED_REGIONS = Arrays.asList("TW", "HK");
    public final Context mContext;
    public final DeviceInfo mDeviceInfo;
    public final BroadcastChannelsLayoutGetter mLayoutGetter;

    public BroadcastChannelsSettingLayout(final Context context, final DeviceInfo deviceInfo) {
        // The getter is created before mContext is assigned. This works because the getter only
        // stores this reference and reads mContext later, when its get() runs.
        mLayoutGetter = new BroadcastChannelsLayoutGetter(this);
        mContext = context;
        mDeviceInfo = deviceInfo;
    }

    public final boolean shouldShowLayout() {
        final boolean isCapabilitySupported = mDeviceInfo
                .mDeviceCapabilityProvider.isSupported(Capability.BROADCAST_CHANNELS_SETTING);

        // Hide the setting when the device region is one of the excluded regions
        if (isCapabilitySupported) {
            // The default locale's country is passed as the fallback value for the region
            // property.
            final String country = SystemPropertyUtil.getProperty(
                    "ro.product.region",
                    Locale.getDefault().getCountry()
            );
            return !EXCLUDED_REGIONS.contains(country);
        } else {
            return false;
        }
    }
}
