/*
 * Pops the overlay service's page stack when run. The owner's overlay service must be an
 * OverlayService, or the cast throws ClassCastException.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlay;

import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlaylib.OverlayService;

/**
 * Pops the top page off the overlay page stack.
 */
public final class PopPageTask implements Runnable {
    public final DeviceListPage owner;

    public PopPageTask(final DeviceListPage owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        ((OverlayService)owner.mOverlayService).popPageStack();
    }
}
