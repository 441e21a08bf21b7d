/*
 * Checks through the remote external-HDD settings service whether a connected drive is already
 * registered.
 */
package com.amazon.tv.settings.v2.tv.device.usbhdd;

import android.os.RemoteException;
import android.util.Log;

import com.amazon.firetvsettingsextensions.externalhdd.HddInfo;
import com.amazon.firetvsettingsextensions.externalhdd.IExternalHddSettingsService;
import com.amazon.tv.settings.v2.util.Utils;

public class UsbHddUtils {
    private static final String TAG = Utils.getSafeTag(UsbHddUtils.class.getSimpleName());

    private UsbHddUtils() {
    }

    /**
     * Returns true at the first entry that is both connected and registered; a RemoteException is
     * logged and gives false, the same as finding no such drive.
     */
    public static boolean isAlreadyRegistered(IExternalHddSettingsService service) {
        try {
            for (HddInfo hdd : service.getHddEntries()) {
                if (hdd.isConnected && hdd.isRegistered) {
                    Log.i(TAG, "The connected Hdd is already registered with HddNumber=" + hdd.id.hddNum);
                    return true;
                }
            }
        } catch (RemoteException ex) {
            Log.e(TAG, "Remote exception while trying get HDD details", ex);
        }
        return false;
    }
}
