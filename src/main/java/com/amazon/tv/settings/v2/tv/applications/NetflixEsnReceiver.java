/*
 * A one-shot receiver: it stores the "ESNValue" extra in the helper, notifies the callback, then
 * unregisters itself so later broadcasts are ignored.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NetflixEsnReceiver extends BroadcastReceiver {
    final NetflixHelper.NetflixESNCallback callback;
    final NetflixHelper helper;

    NetflixEsnReceiver(NetflixHelper netflixHelper, NetflixHelper.NetflixESNCallback netflixESNCallback) {
        this.helper = netflixHelper;
        this.callback = netflixESNCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The value is stored before the callback runs so the callback can read it; a missing
        // extra stores null.
        this.helper.mESNValue = intent.getStringExtra("ESNValue");
        this.callback.onESNRetrieved();
        context.unregisterReceiver(this);
    }
}
