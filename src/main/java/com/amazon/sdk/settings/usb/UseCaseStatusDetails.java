/*
 * Holds a use case's registration and usage flags plus a map from a retryable flag to a status
 * code, and moves them across processes as a Parcelable nested inside USBDeviceDetails. The parcel
 * layout is two flag bytes, an entry count, then per entry a key byte and an int code. Reading and
 * writing accept a code only if ErrorCodeEnumUtils.getCode returns it for some value from
 * UnboxedEnums.values(7).
 */
package com.amazon.sdk.settings.usb;

import amazon.speech.simclient.event.UnboxedEnums;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.fireos.sdk.annotations.FireOsSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class UseCaseStatusDetails implements Parcelable {

    public final boolean isRegistered;
    public final boolean isSetForUsage;
    /**
     * Boolean keys allow at most two entries, one per flag value; when read from a parcel it is
     * never null, though writeToParcel still handles null.
     */
    public final HashMap<Boolean, Integer> usbSupportStatus;

    public static final Creator<UseCaseStatusDetails> CREATOR = new Creator<UseCaseStatusDetails>() {
        @Override
        public UseCaseStatusDetails createFromParcel(Parcel in) {
            return new UseCaseStatusDetails(in);
        }

        @Override
        public UseCaseStatusDetails[] newArray(int size) {
            return new UseCaseStatusDetails[size];
        }
    };

    public UseCaseStatusDetails(Parcel parcel) {
        // Booleans travel as single bytes, any non-zero byte reading as true.
        this.isRegistered = parcel.readByte() != 0;
        this.isSetForUsage = parcel.readByte() != 0;
        int statusMapSize = parcel.readInt();
        usbSupportStatus = new HashMap<>(statusMapSize);
        for (int i = 0 ; i < statusMapSize ; i++) {
            boolean isRetryable = (parcel.readByte() != 0);
            int code = parcel.readInt();

            // The code must match one of the known error codes
            boolean isCodeValid = false;
            // A code of 9, for example, passes only if the returned values include 7, because
            // getCode maps 7 to 9; getCode throws for any value outside 1 to 7.
            for (int usbSupportStatusEnumValue : UnboxedEnums.values(7)) {
                if (ErrorCodeEnumUtils.getCode(usbSupportStatusEnumValue) == code) {
                    isCodeValid = true;
                    break;
                }
            }
            if (!isCodeValid) {
                throw new IllegalArgumentException("Error code not supported: " + code);
            }

            // A repeated flag in the parcel overwrites the earlier code.
            usbSupportStatus.put(isRetryable, code);
        }
    }

    @Override
    @FireOsSdk
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || UseCaseStatusDetails.class != o.getClass()) {
            return false;
        }
        UseCaseStatusDetails that = (UseCaseStatusDetails) o;
        return isRegistered == that.isRegistered
                && isSetForUsage == that.isSetForUsage
                && Objects.equals(usbSupportStatus, that.usbSupportStatus);
    }

    @Override
    public int hashCode() {
        return Objects.hash(isRegistered, isSetForUsage, usbSupportStatus);
    }

    @Override
    @FireOsSdk
    public String toString() {
        // Leaves out usbSupportStatus, so two unequal objects can print the same.
        return "UseCaseStatusDetails{" +
                "isRegistered=" + isRegistered +
                ", isSetForUsage=" + isSetForUsage +
                '}';
    }

    @Override
    @FireOsSdk
    public int describeContents() {
        return 0;
    }

    @Override
    @FireOsSdk
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByte((byte) (isRegistered ? 1 : 0));
        parcel.writeByte((byte) (isSetForUsage ? 1 : 0));
        // A null map is written as a zero count, which reads back as an empty map.
        if (usbSupportStatus == null) {
            parcel.writeInt(0);
        } else {
            parcel.writeInt(usbSupportStatus.size());
            for (Map.Entry<Boolean, Integer> usbSupportStatusEntry : usbSupportStatus.entrySet()) {
                int code = usbSupportStatusEntry.getValue();

                boolean isCodeValid = false;
                for (int usbSupportStatusEnumValue : UnboxedEnums.values(7)) {
                    if (ErrorCodeEnumUtils.getCode(usbSupportStatusEnumValue) == code) {
                        isCodeValid = true;
                        break;
                    }
                }
                // Here the check runs before the entry is written, but the count and any earlier
                // entries are already in the parcel when it throws.
                if (!isCodeValid) {
                    throw new IllegalArgumentException("Error code not supported: " + usbSupportStatusEntry.getValue());
                }

                // Key byte then code, matching the constructor's read order.
                parcel.writeByte((byte) (usbSupportStatusEntry.getKey() ? 1 : 0));
                parcel.writeInt(usbSupportStatusEntry.getValue());
            }
        }
    }
}
