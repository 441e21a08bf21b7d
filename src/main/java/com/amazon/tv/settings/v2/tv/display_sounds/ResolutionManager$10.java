package com.amazon.tv.settings.v2.tv.display_sounds;

import com.amazon.tv.config.DeviceInfo;

/**
 * Refreshes the manager's video resolution row when the device's UltraHD support changes.
 */
public final class ResolutionManager$10 implements DeviceInfo.IDeviceInfoChangedListener {
    public final ResolutionManager manager;

    public ResolutionManager$10(final ResolutionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onUltraHdStatusChanged() {
        manager.mVideoResolutionLayoutGetter.refreshView();
    }
}
