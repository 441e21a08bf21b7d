/*
 * Answers whether the last USB port event was a device attached on the hard-disk port. It gets
 * this by asking an external HDD settings service, which the constructor finds by a metadata key
 * and binds to. Binding only happens when the device supports USB registration. The service
 * reference is filled in asynchronously by the connection callback, so queries return false until
 * it arrives. A remote failure clears the reference, and nothing binds again after that. finalize
 * unbinds when the bind succeeded.
 */
package com.amazon.tv.settings.v2.tv.device.usbhdd;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.amazon.firetvsettingsextensions.externalhdd.ConnectedHddInfo;
import com.amazon.firetvsettingsextensions.externalhdd.IExternalHddSettingsService;
import com.amazon.firetvsettingsextensions.externalhdd.UsbPortEvent;
import com.amazon.firetvsettingsextensions.externalhdd.UsbPortEventInfo;
import com.amazon.firetvsettingsextensions.externalhdd.UsbPortType;
import com.amazon.tv.config.DeviceInfo;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.Optional;

public final class UsbHddEventsListener {
    public static final String TAG = Utils.getSafeTag("UsbHddEventsListener");
    /**
     * Null until onServiceConnected runs and again after a RemoteException; onServiceDisconnected
     * leaves it as it is.
     */
    public IExternalHddSettingsService mUsbHddService;
    private boolean mBound;
    public final Context mContext;
    public final ServiceConnection mUsbHddServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mUsbHddService = IExternalHddSettingsService.Stub.asInterface(service);
            Log.d(TAG, "Connected to service");
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "Disconnected from service");
        }
    };

    public UsbHddEventsListener(Context context) {
        Log.d(TAG, "Initializing Usb Hdd events listener");
        mContext = context;
        // Without registration support nothing is bound, and isPluggedInHddPort always returns
        // false.
        if (!DeviceInfo.getInstance().isUsbRegistrationSupported()) {
            return;
        }

        Optional<Intent> intentService = Utils
                .getServiceIntentByMetadataKey(mContext, "com.amazon.tv.settings.externalhdd");
        if (intentService.isPresent()) {
            Log.d(TAG, "Binding to external hdd service service");
            // The call returns before the connection exists, so a query made right after
            // construction still sees a null service.
            mBound = mContext.bindService(intentService.get(), mUsbHddServiceConnection, 1);
        } else {
            Log.e(TAG, "Could not find external hdd service to bind");
        }
    }

    @Override
    public final void finalize() throws Throwable {
        // Unbinding depends on the bind having succeeded, not on holding a service reference.
        if (DeviceInfo.getInstance().isUsbRegistrationSupported()
                && mBound) {
            Log.d(TAG, "Unbinding from service");
            mContext.unbindService(mUsbHddServiceConnection);
        }
        super.finalize();
    }

    public final boolean isPluggedInHddPort() {
        if (!DeviceInfo.getInstance().isUsbRegistrationSupported()) {
            return false;
        }
        if (mUsbHddService == null) {
            Log.e(TAG, "Unable to get last usb port event info, mUsbHddService is null");
            return false;
        }
        try {
            UsbPortEventInfo lastUsbPortEvent = mUsbHddService.getLastUsedUsbPortEvent();
            // Both must match. An attach on another port type gives false, and so does a detach
            // event on the HDD port.
            if (lastUsbPortEvent.getUsbPortType() == UsbPortType.HDD_PORT
                    && lastUsbPortEvent.getUsbPortEvent() == UsbPortEvent.DEVICE_ATTACHED) {
                Log.i(TAG, "USB is connected in USB Hard disk port");
                return true;
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Remote exception while trying to get Last Used Usb Port", e);
            // Clearing the reference makes later calls return false straight away, without calling
            // the remote service again.
            mUsbHddService = null;
        }
        return false;
    }

    /** The connected drive's info from the HDD service, or null when it is not bound or fails. */
    public final ConnectedHddInfo getConnectedHddInfo() {
        if (mUsbHddService == null) {
            Log.e(TAG, "Unable to get connected hdd info, mUsbHddService is null");
            return null;
        }
        try {
            return mUsbHddService.getConnectedHddInfo();
        } catch (RemoteException e) {
            Log.e(TAG, "Remote exception while trying to get connected hdd info", e);
            mUsbHddService = null;
            return null;
        }
    }
}
