/*
 * Maps a numeric USB OTG mode to the settings service's USB debugging flag: mode 1 sets it, mode 2
 * clears it, and any other value throws InvalidParameterException before anything is logged.
 */
package com.amazon.tv.settings.v2.tv.usb;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.tv.network.wps.UsbOtgModeNames;
import com.amazon.tv.settings.core.ISettingsCoreService;

import java.security.InvalidParameterException;

public final class UsbOtgManager {
    public static void enableUsbOtgMode(final ISettingsCoreService service, int usbOtgMode) throws RemoteException {
        // A null service only logs and returns, so no exception reaches the caller.
        if (service == null) {
            Log.e("UsbOtgManager", "Serivce is not bound. Could not enable USB OTG");
            return;
        }
        switch (usbOtgMode) {
            case 1:
                service.setUsbDebuggingFlag(true);
                break;
            case 2:
                service.setUsbDebuggingFlag(false);
                break;
            default:
                throw new InvalidParameterException("Invalid USB OTG mode: " + UsbOtgModeNames.stringValueOf(usbOtgMode) + "' Must be HOST or PERIPHERAL.");
        }
        // Reached only after the service call returns; a RemoteException from it propagates to the
        // caller and skips this log.
        Log.i("UsbOtgManager", "Setting usb otg mode to: " + UsbOtgModeNames.name(usbOtgMode).toLowerCase());
    }
}
