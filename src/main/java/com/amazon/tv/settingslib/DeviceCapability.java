package com.amazon.tv.settingslib;

import android.content.Context;

import com.amazon.ftvcapabilitylibrary.DeviceCapabilityProvider;
import com.amazon.ftvcapabilitylibrary.constants.Capability;

/**
 * What the device offers that changes how settings screens look.
 */
public final class DeviceCapability {
    private DeviceCapability() {
    }

    /** The multi-modal (touch) theme: shown on multi-modal devices. */
    public static boolean isMMThemeSupported(Context context) {
        return new DeviceCapabilityProvider(context).isSupported(Capability.MULTI_MODAL_FTV);
    }
}
