/*
 * Makes the device list page visible after createView left it INVISIBLE. It must run after
 * createView, or mRootView is null.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlay;

import android.view.View;

/**
 * Shows the overlay.
 */
public final class ShowRootViewTask implements Runnable {
    public final DeviceListPage owner;

    public ShowRootViewTask(final DeviceListPage owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.mRootView.setVisibility(View.VISIBLE);
    }
}
