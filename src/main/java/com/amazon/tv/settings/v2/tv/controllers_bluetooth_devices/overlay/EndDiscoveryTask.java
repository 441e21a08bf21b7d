/*
 * Ends a running discovery once. When the owner's flag is set, it clears the flag, pops the
 * overlay page stack and drops the owner's DiscoveryPage reference; a second post does nothing.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlay;

import android.util.Log;

import com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlaylib.OverlayService;

/**
 * Closes the discovery overlay.
 */
public final class EndDiscoveryTask implements Runnable {
    public final DeviceListPage owner;

    public EndDiscoveryTask(final DeviceListPage owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.mDiscoveryInProgress) {
            owner.mDiscoveryInProgress = false;
            Log.d(DeviceListPage.TAG, "ending discovery");
            ((OverlayService)owner.mOverlayService).popPageStack();
            // Once this is null, SearchCompleteTask no longer forwards search results to the
            // closed page.
            owner.mDiscoveryPage = null;
        }
    }
}
