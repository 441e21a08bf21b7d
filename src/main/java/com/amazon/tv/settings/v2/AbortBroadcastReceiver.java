/*
 * Logs each received intent's action under the given tag and aborts the broadcast, so
 * lower-priority receivers of that ordered broadcast never get it.
 */
package com.amazon.tv.settings.v2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class AbortBroadcastReceiver extends BroadcastReceiver {
    final String tag;

    AbortBroadcastReceiver(String aTag) {
        tag = aTag;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.i(tag, "Cancelling: " + intent.getAction());
        abortBroadcast();
    }
}
