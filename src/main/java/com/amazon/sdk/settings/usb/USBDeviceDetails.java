/*
 * Carries one USB device's identifiers and, for each use case, a UseCaseStatusDetails across
 * processes as a Parcelable. The parcel layout is three strings, an entry count, then per entry an
 * int use-case key followed by the nested parcelable; the constructor and writeToParcel must keep
 * this order identical. Both directions reject a key that is not the ordinal of a value from
 * UnboxedEnums.values(3), throwing IllegalArgumentException.
 */
package com.amazon.sdk.settings.usb;

import amazon.speech.simclient.event.UnboxedEnums;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.fireos.sdk.annotations.FireOsSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class USBDeviceDetails implements Parcelable {

    /**
     * Used by Proxy.getRegisteredAndConnectedUSBDevices to rebuild each list element from the
     * reply parcel.
     */
    public static final Creator<USBDeviceDetails> CREATOR = new Creator<USBDeviceDetails>() {
        @Override
        public USBDeviceDetails createFromParcel(Parcel in) {
            return new USBDeviceDetails(in);
        }

        @Override
        public USBDeviceDetails[] newArray(int size) {
            return new USBDeviceDetails[size];
        }
    };

    public final String usbId;
    public final String diskId;
    public final String deviceName;
    /**
     * Keyed by use-case ordinal; equals and hashCode compare its contents, but toString leaves it
     * out.
     */
    public final HashMap<Integer, UseCaseStatusDetails> usbUseCasesInfo;

    public USBDeviceDetails(Parcel parcel) {
        usbId = parcel.readString();
        diskId = parcel.readString();
        deviceName = parcel.readString();
        // A negative count makes the HashMap constructor throw IllegalArgumentException; zero
        // yields an empty map.
        int usbUseCasesInfoMapSize = parcel.readInt();
        usbUseCasesInfo = new HashMap<>(usbUseCasesInfoMapSize);
        for (int i = 0 ; i < usbUseCasesInfoMapSize ; i++) {
            int useCase = parcel.readInt();
            // The class loader lets the parcel instantiate UseCaseStatusDetails while unpacking.
            UseCaseStatusDetails useCaseStatusDetails = parcel.readParcelable(UseCaseStatusDetails.class.getClassLoader());

            // The use case must match the ordinal of a known USB device use case
            int[] usbDeviceUseCaseEnumList = UnboxedEnums.values(3);
            boolean isUseCaseValid = false;
            for (int usbDeviceUseCaseEnumValue : usbDeviceUseCaseEnumList) {
                // Compares against the ordinal rather than the raw enum value, because ordinals
                // are what the parcel stores as keys.
                if (UnboxedEnums.ordinal(usbDeviceUseCaseEnumValue) == useCase) {
                    isUseCaseValid = true;
                    break;
                }
            }
            if (!isUseCaseValid) {
                throw new IllegalArgumentException("Device UseCase not supported: " + useCase);
            }

            // A repeated key overwrites the earlier entry, so the map can hold fewer entries than
            // the count read.
            usbUseCasesInfo.put(useCase, useCaseStatusDetails);
        }
    }

    @Override
    @FireOsSdk
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Requires the exact class, so a different type never compares equal even if its fields
        // match.
        if (o == null || USBDeviceDetails.class != o.getClass()) {
            return false;
        }
        USBDeviceDetails that = (USBDeviceDetails) o;
        return Objects.equals(usbId, that.usbId)
                && Objects.equals(diskId, that.diskId)
                && Objects.equals(deviceName, that.deviceName)
                && Objects.equals(usbUseCasesInfo, that.usbUseCasesInfo);
    }

    @Override
    public int hashCode() {
        return Objects.hash(usbId, diskId, deviceName, usbUseCasesInfo);
    }

    @Override
    @FireOsSdk
    public String toString() {
        return "USBDeviceDetails{" +
                ", usbId=" + usbId +
                ", diskId=" + diskId +
                ", deviceName=" + deviceName +
                '}';
    }

    @Override
    @FireOsSdk
    public int describeContents() {
        return 0;
    }

    @Override
    @FireOsSdk
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(usbId);
        dest.writeString(diskId);
        dest.writeString(deviceName);
        dest.writeInt(usbUseCasesInfo.size());
        for (Map.Entry<Integer, UseCaseStatusDetails> usbUseCaseInfoEntry : usbUseCasesInfo.entrySet()) {
            dest.writeInt(usbUseCaseInfoEntry.getKey());
            dest.writeParcelable(usbUseCaseInfoEntry.getValue(), flags);

            // The key check runs after the entry is written, so a rejected key is already in the
            // parcel when the exception is thrown.
            int useCase = usbUseCaseInfoEntry.getKey();
            boolean isUseCaseValid = false;
            for (int usbDeviceUseCaseEnumValue : UnboxedEnums.values(3)) {
                if (UnboxedEnums.ordinal(usbDeviceUseCaseEnumValue) == useCase) {
                    isUseCaseValid = true;
                    break;
                }
            }
            if (!isUseCaseValid) {
                throw new IllegalArgumentException("Device UseCase not supported: " + usbUseCaseInfoEntry.getKey());
            }
        }
    }
}
