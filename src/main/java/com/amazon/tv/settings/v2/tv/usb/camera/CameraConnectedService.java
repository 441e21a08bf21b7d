/*
 * Unbound service that reacts to the new-camera action by opening CameraAcknowledgeActivity and
 * then stopping itself; null intents, null actions and any other action are only logged.
 */
package com.amazon.tv.settings.v2.tv.usb.camera;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.amazon.tv.settings.v2.util.Utils;

import lombok.NonNull;

public class CameraConnectedService extends Service {
    public static final String TAG = Utils.getSafeTag("CameraConnectedService");

    private void launchCameraAcknowledgeActivity(@NonNull Context context) {
        Intent intent = new Intent(context, CameraAcknowledgeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returning null means clients cannot bind; the service works only through start requests.
     */
    public final IBinder onBind(final Intent intent) {
        return null;
    }

    public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent == null) {
            Log.e(TAG, "Received null intent");
        } else {
            String action = intent.getAction();
            if (action == null) {
                Log.e(TAG, "Intent action is null");
            } else if (action.equals("com.amazon.feature.cameraconnectionnotifier.ACTION_NEW_CAMERA_DETECTED")) {
                Log.i(TAG, "Camera connected");
                launchCameraAcknowledgeActivity(getApplicationContext());
                // The service stops right after launching the activity, since no further work
                // follows.
                stopSelf();
            } else {
                Log.e(TAG, "Unhandled intent received. Returning...");
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after it is killed,
        // whichever branch ran.
        return Service.START_NOT_STICKY;
    }
}
