package com.amazon.tv.settings.v2.alexa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;

/**
 * A receiver class to accept the {@code amazon.speech.ALEXA_SETTINGS_UPDATED} intent
 * and start the {@link SettingsDirectiveHandlerService} to handle the settings update request.
 */
public class SettingsDirectiveReceiver extends BroadcastReceiver {
    /**
     * A tag to be used for logging.
     */
    public static final String TAG = Utils.getSafeTag("SettingsDirectiveReceiver");

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if(intent == null) {
            SLog.e(TAG, "Unable to handle settings directive because intent is null.");
            return;
        }

        if (!"amazon.speech.ALEXA_SETTINGS_UPDATED".equals(intent.getAction())) {
            SLog.e(TAG, "Unable to handle settings directive because intent action is unknown.");
            return;
        }

        final Bundle extras = intent.getExtras();
        if (extras == null) {
            SLog.e(TAG, "Unable to handle settings directive because Intent does not have required extras.");
            return;
        }

        // Enqueue the intent to handle the settings directive, which supports processing the requests
        // received sequentially through a single logical thread.
        final Intent handlerIntent = new Intent(context, SettingsDirectiveHandlerService.class);
        handlerIntent.replaceExtras(extras);
        SettingsDirectiveHandlerService.enqueueWork(context, SettingsDirectiveHandlerService.class,
                1000, handlerIntent);
    }
}
