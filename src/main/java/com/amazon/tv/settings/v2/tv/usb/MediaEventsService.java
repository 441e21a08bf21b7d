/*
 * Receives USB media intents as queued background work and hands each one to the
 * MediaEventsHandler singleton, choosing the method by intent action. The ExternalStorage in the
 * "external_storage" extra is passed on, even when null. Intents with no extras at all are dropped
 * before the handler is reached.
 */
package com.amazon.tv.settings.v2.tv.usb;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.storage.ExternalStorage;

public class MediaEventsService extends JobIntentService {

    public static final String TAG = Utils.getSafeTag("MediaEventsService");

    @Override
    public final void onHandleWork(final Intent intent) {
        String action = intent.getAction();
        final Context context = getApplicationContext();
        Log.i(TAG, "Received intent : " + action);

        final Bundle extras = intent.getExtras() ;
        // Without extras there is neither a storage object nor a type value, so the event is
        // ignored.
        if(extras==null){
            Log.w(TAG, "Null extras, returning");
            return;
        }

        final MediaEventsHandler handler = MediaEventsHandler.getInstance();
        // A missing storage is only logged. Handlers that take it must cope with null.
        final ExternalStorage storage = (ExternalStorage)(extras.get("external_storage"));
        if(storage == null) {
            Log.w(TAG, "External Storage object received in intent is null");
        }
        switch (action) {
            case "com.amazon.tv.usb.MEDIA_MOUNTED":
                handler.handleMediaMounted(context, intent, storage);
                return;
            case "com.amazon.tv.usb.MEDIA_DETECTED":
                handler.handleMediaDetected(context);
                return;
            case "com.amazon.tv.usb.MEDIA_FORMAT_REQUIRED":
                handler.handleMediaFormatRequiredEvent(context, intent, storage);
                return;
            case "com.amazon.tv.usb.MEDIA_REMOVED":
                handler.handleMediaRemovedEvent(context, intent);
                return;
            default:
                // Actions other than the four USB media actions only produce this log line.
                Log.e(TAG, "Unsupported intent received; returning");
        }
    }
}
