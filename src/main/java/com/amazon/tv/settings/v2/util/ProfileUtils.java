package com.amazon.tv.settings.v2.util;

import com.amazon.tv.settings.v2.tv.device.DeviceCapability;

/**
 * Returns whether profile settings enabled or not
 */
public final class ProfileUtils {

    /**
     * Returns whether profile settings enabled or not
     *
     * @param hasAlreadyConfiguredProfiles true if profiles are already configured
     *
     * @return profile settings enabled or not
     */
    public static boolean isProfileSettingsEnabled(boolean hasAlreadyConfiguredProfiles) {
        // Enabled only when the device supports profiles and none are configured yet. Profiles
        // that are already configured always turn it off.
        return DeviceCapability.isProfilesFeatureSupported() && !hasAlreadyConfiguredProfiles;
    }

}
