package com.amazon.tv.settings.v2.tv;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.media3.ui.SharedInstances;

import com.amazon.tv.settings.v2.connectivity.ConnectivityControllerRemote413PairedStateGetter;
import com.amazon.tv.settings.v2.connectivity.ControllerManagerRemote413PairedStateGetter;
import com.amazon.tv.settings.v2.connectivity.IRemote413PairedStateGetter;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.List;

/**
 * This service collects info about the paired remote.
 * 1. Depending on the remote's paired state, it sets "show_dc_settings" to 1 or 0.
 * 2. This service also broadcasts an intent to refresh 413 settings card in Settings home screen.
 */

public class Remote413PairedStatusService extends Service {
    public static final String TAG = Utils.getSafeTag("Remote413PairedStatusService");

    public IRemote413PairedStateGetter mPairedDeviceInfoGetter;
    /**
     * Created in onCreate and used by onStartCommand and the result callback; the timeout posted
     * on it runs on the main thread.
     */
    public Handler mMainHandler; // Handler for running task on the main thread.

    // If the callback isn't called, stop the service after a 5-mins timeout.
    public final Runnable mTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "Timeout in Remote413PairedStatusService");
            // Stopping also runs onDestroy, which releases the getter even though no result
            // arrived.
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.e(TAG, "onBind of Remote413PairedStatusService called which is not intended");
        return null;
    }

    @Override
    public void onCreate() {
        mMainHandler = new Handler(Looper.getMainLooper());
        // Shared getter, picked by the available connectivity feature
        if (SharedInstances.sPairedDeviceInfoGetter == null) {
            // Devices with the connectivity manager feature use the ConnectivityController getter;
            // all others fall back to ControllerManager.
            if (getPackageManager().hasSystemFeature("com.fireos.sdk.connectivity_manager")) {
                Log.i("PairedDeviceGetterFact", "Picking ConnectivityController");
                SharedInstances.sPairedDeviceInfoGetter = new ConnectivityControllerRemote413PairedStateGetter(this);
            } else {
                Log.i("PairedDeviceGetterFact", "Picking ControllerManager");
                SharedInstances.sPairedDeviceInfoGetter = new ControllerManagerRemote413PairedStateGetter(this);
            }
        }
        mPairedDeviceInfoGetter = SharedInstances.sPairedDeviceInfoGetter;
        // Registered once per creation and removed in onDestroy; a repeated start reuses this
        // single registration.
        mPairedDeviceInfoGetter.registerRemote413ResultCallback(new IRemote413PairedStateGetter.Remote413PairedStateCallback() {
            public void onResult(boolean is413Paired, List<String> macAddresses) {
                Log.i(TAG, "Remote413PairedStatusService reported :: " + is413Paired);
                // Cancel timeout if results arrive within the time limit.
                mMainHandler.removeCallbacks(mTimeOutRunnable);
                // A false or failed pairing result writes 0, which hides the settings shown for
                // paired remotes.
                Settings.Global.putInt(getContentResolver(), "show_dc_settings", is413Paired ? 1 : 0);
                // Only receivers holding this permission get the refresh request.
                sendBroadcast(
                        new Intent("com.amazon.tv.settings.REFRESH_SETTINGS_CARD"),
                        "com.amazon.firecard.permission.PRODUCER_CALLBACK_ACCESS"
                );
                Log.i(TAG, "Refresh Settings card intent has been sent.");
                // Start LuckyL onboarding for the paired controllers.
                if (is413Paired && macAddresses != null && !macAddresses.isEmpty()) {
                    com.amazon.tv.settings.v2.Utils.startLuckyLOnBoardingIfNecessary(Remote413PairedStatusService.this, macAddresses);
                }
                // Stop the service once the final status is reported.
                stopSelf();
            }
        });
    }

    @Override
    public void onDestroy(){
        if(mPairedDeviceInfoGetter != null) {
            // The getter is destroyed and cleared from the static field, so later instances
            // create a new one.
            mPairedDeviceInfoGetter.destroy();
            mPairedDeviceInfoGetter.unregisterRemote413ResultCallback();
            if (SharedInstances.sPairedDeviceInfoGetter == mPairedDeviceInfoGetter) {
                SharedInstances.sPairedDeviceInfoGetter = null;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Post the timeout Runnable to the main handler with a delay of 5mins.
        mMainHandler.postDelayed(mTimeOutRunnable, 5 * 60 * 1000);
        mPairedDeviceInfoGetter.getRemote413PairedState();
        // Sticky, so the system may restart the service with a null intent, which this method does
        // not read.
        return START_STICKY;
    }
}
