/*
 * Forwards a search-complete event to the open DiscoveryPage, which advances its stage. When
 * mDiscoveryPage is null, for instance after EndDiscoveryTask, the event is only logged.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlay;

import android.util.Log;

/**
 * Notifies the discovery page that a search completed.
 */
public final class SearchCompleteTask implements Runnable {
    public final DeviceListPage owner;

    public SearchCompleteTask(final DeviceListPage owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Log.d(DeviceListPage.TAG, "Search completed");
        if (null != owner.mDiscoveryPage) {
            owner.mDiscoveryPage.onSearchCompleted();
        }
    }
}
