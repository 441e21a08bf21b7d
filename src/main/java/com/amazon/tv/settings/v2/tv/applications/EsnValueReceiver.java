/*
 * One-shot broadcast receiver that stores the intent's "ESNValue" extra on the shared sInstance.
 * It then asks the waiting activity to redraw its app options so the new value can appear.
 */
package com.amazon.tv.settings.v2.tv.applications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class EsnValueReceiver extends BroadcastReceiver {
    public final NetflixHelper netflixHelper;
    public final NetflixHelper.NetflixESNCallback netflixESNCallback;

    public EsnValueReceiver(ApplicationsEsnCallback netflixESNCallback) {
        this.netflixESNCallback = netflixESNCallback;
        // Always writes into the shared sInstance, never into a helper passed in by the caller.
        this.netflixHelper = NetflixHelper.sInstance;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.netflixHelper.mESNValue = intent.getStringExtra("ESNValue");
        // The cast holds because the constructor only accepts an ApplicationsEsnCallback.
        ApplicationsActivity activity = ((ApplicationsEsnCallback) this.netflixESNCallback).applicationsActivity;
        // A finishing activity is not refreshed, but the value is still stored and the receiver
        // still unregisters.
        if (!activity.isFinishing()) {
            activity.mAppOptionsLayoutGetter.refreshView();
        }
        // The ESN is only needed once, so stop listening after the first answer
        context.unregisterReceiver(this);
    }
}
