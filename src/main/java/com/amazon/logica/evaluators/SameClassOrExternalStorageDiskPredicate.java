/*
 * Predicate with two tests chosen by classId, each using the object supplied at construction.
 */
package com.amazon.logica.evaluators;

import com.amazon.logica.ion.ExternalAppStorageEnabledFunction;
import com.amazon.sdk.settings.usb.USBDeviceDetails;
import com.amazon.tv.settings.v2.tv.usb.UsbDeviceRegistrationServiceHelper;
import com.amazon.tv.sysappsinternal.StorageVolumeSettings;

import java.util.Optional;
import java.util.function.Predicate;

// Shared synthetic predicate; classId selects which target is applied.
public final class SameClassOrExternalStorageDiskPredicate implements Predicate {
    public final int classId;
    public final Object extraCapturedInfo;

    public SameClassOrExternalStorageDiskPredicate(Object captured, int classId) {
        this.classId = classId;
        this.extraCapturedInfo = captured;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        // classId 0 checks that the tested Comparable has exactly the same class as the captured
        // one and returns false when either is null; other classIds check a USB device's disk.
        switch (this.classId) {
            case 0:
                Comparable comparable = (Comparable) this.extraCapturedInfo;
                Comparable comparable2 = (Comparable) obj;
                return (comparable2 == null || comparable == null || !comparable2.getClass().equals(comparable.getClass())) ? false : true;
            default:
                StorageVolumeSettings storageVolumeSettings = (StorageVolumeSettings) this.extraCapturedInfo;
                USBDeviceDetails uSBDeviceDetails = (USBDeviceDetails) obj;
                String str = UsbDeviceRegistrationServiceHelper.TAG;
                // Looks up external storage for the device's disk id; a found volume is mapped
                // through ExternalAppStorageEnabledFunction with classId 1 to a Boolean, and a
                // missing volume yields false.
                return ((Boolean) Optional.ofNullable(storageVolumeSettings.getExternalStorageFromDiskId(uSBDeviceDetails.diskId)).map(new ExternalAppStorageEnabledFunction(storageVolumeSettings, 1)).orElse(Boolean.FALSE)).booleanValue();
        }
    }
}
