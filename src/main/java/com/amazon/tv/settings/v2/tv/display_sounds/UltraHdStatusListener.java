package com.amazon.tv.settings.v2.tv.display_sounds;

import com.amazon.tv.config.DeviceInfo;

/**
 * Refreshes the manager's video resolution row when the device's UltraHD support changes.
 */
public final class UltraHdStatusListener implements DeviceInfo.IDeviceInfoChangedListener {
    public final ResolutionManager manager;

    public UltraHdStatusListener(final ResolutionManager manager) {
        this.manager = manager;
    }

    @Override
    public void onUltraHdStatusChanged() {
        manager.mVideoResolutionLayoutGetter.refreshView();
    }
}
