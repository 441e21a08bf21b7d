package com.amazon.tv.settings.v2.tv.display_sounds;

import com.amazon.tv.config.DeviceInfo;

/**
 * Keeps a reference to the manager only; it defines no callbacks of its own.
 */
public final class ResolutionManager$10 implements DeviceInfo.IDeviceInfoChangedListener {
    public final ResolutionManager manager;

    public ResolutionManager$10(final ResolutionManager manager) {
        this.manager = manager;
    }
}
