/*
 * Companion activity that the overlay service launches alongside its drawer window. It publishes
 * itself in a static field on create. On start it broadcasts so the running service can attach
 * itself. On stop it asks that service to tear the overlay down, so the overlay lasts only while
 * this activity is in the foreground.
 */
package com.amazon.tv.settings.v2.tv.controllers_bluetooth_devices.overlaylib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.amazon.tv.settings.v2.util.Utils;

public class OverlayActivity extends Activity {

    public static final String TAG = Utils.getSafeTag("OverlayActivity");
    /**
     * Read by OverlayService's receiver and onDestroy; set in onCreate and cleared in onDestroy,
     * so it is null whenever no instance is alive.
     */
    public static OverlayActivity mInstance;
    public IOverlayService mOverlayService;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "entering onCreate");
        super.onCreate(savedInstanceState);
        mInstance = this;
    }

    @Override
    public final void onDestroy() {
        Log.i(TAG, "entering onDestroy");
        super.onDestroy();
        mInstance = null;
    }

    @Override
    public final void onStart() {
        super.onStart();

        // OverlayService answers this action by storing itself in mOverlayService of the instance
        // set in onCreate.
        Intent screenStartedIntent = new Intent("com.amazon.settings.ACTION_OVERLAY_ACTIVITY_STARTED");
        this.sendBroadcast(screenStartedIntent);
    }

    @Override
    public final void onStop() {
        Log.i(TAG, "entering onStop");
        super.onStop();

        // Stays null until the service's receiver has run, and then stopping leaves the overlay
        // alone.
        if(mOverlayService != null) {
            Log.i(TAG, "closing overlay service on losing foreground focus");
            OverlayService overlayService = (OverlayService) mOverlayService;
            Log.i("OverlayService", "foreground focus lost for overlay");
            overlayService.destroyOverlay();
        }
    }
}
