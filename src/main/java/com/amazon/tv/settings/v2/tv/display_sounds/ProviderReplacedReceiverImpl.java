/*
 * Whatever broadcast it receives, logs the action and sends a register-provider broadcast to a
 * single package with the display and sounds provider id as an extra.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ProviderReplacedReceiverImpl extends BroadcastReceiver {
    private static final String TAG = "ProviderReplacedReceiverImpl";
    private static final String DISPLAY_AND_SOUND_PROVIDER_ID =
        "com.amazon.tv.settings.v2.tv.display_sounds.DisplayAndSoundsSettingsProvider";

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Ask FSS to register the display and sounds settings provider again.
        Log.d(TAG, "onReceive(), action = " + intent.getAction());
        // The last sendBroadcast argument is a receiver permission, so only receivers that hold it
        // get this intent.
        context.sendBroadcast(new Intent("com.amazon.tv.fss.action.REGISTER_PROVIDER")
            .setPackage("com.amazon.tv.fss")
            .putExtra("com.amazon.tv.fss.PROVIDER_ID", DISPLAY_AND_SOUND_PROVIDER_ID),
            "com.fireos.sdk.ftve.USE_SDK");
    }
}
