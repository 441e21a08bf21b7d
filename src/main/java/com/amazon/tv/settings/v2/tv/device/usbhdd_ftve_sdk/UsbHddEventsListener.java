/*
 * Connects to an external hard drive registration service and exposes its interface to the rest of
 * the settings app. The constructor binds to the service only when the device supports USB
 * registration and a service intent is found under the metadata key. The interface proxy arrives
 * asynchronously in onServiceConnected, so mUsbHddService and getConnectedHddInfo can yield null
 * until then. The binding is released in finalize only if bindService reported success.
 */
package com.amazon.tv.settings.v2.tv.device.usbhdd_ftve_sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.sdk.settings.hdd.ConnectedHddInfo;
import com.amazon.sdk.settings.hdd.IHddRegistrationService;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.Optional;

/**
 * Binds to the external usb hdd registration service
 */
public final class UsbHddEventsListener {
    public static final String TAG = Utils.getSafeTag("UsbHddEventsListener");

    public final Context mContext;

    /**
     * Assigned only in onServiceConnected; readers must check for null because the connection may
     * not have arrived yet.
     */
    public IHddRegistrationService mUsbHddService;
    /**
     * The result of bindService; it stays false when registration is unsupported, no service is
     * found, or the bind is refused.
     */
    private boolean mBound;
    public final ServiceConnection mUsbHddServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mUsbHddService = IHddRegistrationService.Stub.asInterface(service);
            Log.d(TAG, "Connected to service");
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "Disconnected from service");
        }
    };


    public UsbHddEventsListener(final Context context) {
        Log.d(TAG, "Initializing Usb Hdd events listener");
        mContext = context;

        if (DeviceInfo.getInstance().isUsbRegistrationSupported()) {
            final Optional<Intent> serviceIntentOpt = Utils.getServiceIntentByMetadataKey(context,
                    "com.amazon.tv.settings.hdd");
            if (serviceIntentOpt.isPresent()) {
                Log.d(TAG, "Binding to external hdd service service");
                final Intent serviceIntent = serviceIntentOpt.get();
                // BIND_AUTO_CREATE starts the service if it is not already running, and
                // bindService returns true once the system has accepted the binding.
                mBound = context.bindService(serviceIntent, mUsbHddServiceConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                Log.e(TAG, "Could not find external hdd service to bind");
            }
        }
    }

    @Override
    public final void finalize() throws Throwable {
        // Unbinding depends on the bind having succeeded, not on the connection having arrived.
        if (DeviceInfo.getInstance().isUsbRegistrationSupported() && mBound) {
            Log.d(TAG, "Unbinding from service");
            // The same connection object that was bound must be passed here for the system to
            // release that binding.
            mContext.unbindService(mUsbHddServiceConnection);
        }

        super.finalize();
    }

    /** The connected drive's info from the registration service; null with no drive, or while it is not bound. */
    public final ConnectedHddInfo getConnectedHddInfo() {
        try {
            // A RemoteException also yields null, so a null result can mean no drive, no
            // connection yet, or a failed call.
            return mUsbHddService == null ? null : mUsbHddService.getConnectedHddInfo();
        } catch (RemoteException e) {
            Log.e(TAG, "Remote exception while trying to get connected hdd info", e);
            return null;
        }
    }
}
