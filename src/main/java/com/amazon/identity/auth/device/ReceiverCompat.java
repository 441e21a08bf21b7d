package com.amazon.identity.auth.device;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;

public final class ReceiverCompat {
    /**
     * Registers a receiver on this AppContext.
     * @param broadcastReceiver the broadcastReceiver to registered
     * @param intentFilter an intentFilter for matching incoming broadcast intents
     */
    public static void registerReceiverCompat(final AppContext appContext, final BroadcastReceiver broadcastReceiver, final IntentFilter intentFilter) {
        // API 33 and later register through the helper with an explicit export flag. Earlier
        // versions use the four-argument overload with no permission and no handler.
        if (Build.VERSION.SDK_INT >= 33) { // Build.VERSION_CODES.TIRAMISU
            ApiModelHelper.registerReceiver(appContext, broadcastReceiver, intentFilter);
        } else {
            appContext.registerReceiver(broadcastReceiver, intentFilter, null, null);
        }
    }
}
