/*
 * Turns the backup-and-reset settings broadcast into a launch of FactoryResetActivity, and ignores
 * any other action with a warning. The activity is started in a new task because the start comes
 * from a receiver context, and a missing activity is only logged.
 */
package com.amazon.tv.settings.v2.tv;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.tv.settings.v2.util.Utils;

/**
 * This class is used for starting factory reset activity when receiving intent
 * action android.settings.BACKUP_AND_RESET_SETTINGS
 */
public class FactoryResetBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = Utils.getSafeTag(FactoryResetBroadcastReceiver.class.getSimpleName());

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();

        if (!"android.settings.BACKUP_AND_RESET_SETTINGS".equals(action)) {
            Log.w(TAG, String.format("received unsupported intent action: %s", action));
            return;
        }

        // The received action is carried over to the activity intent, so the activity sees the
        // same request.
        final Intent resetIntent = new Intent(context, FactoryResetActivity.class);
        resetIntent.setAction(action);
        resetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(resetIntent);
            Log.i(TAG, "Starting factory reset activity");
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Factory reset activity not found", e);
        }
    }
}
