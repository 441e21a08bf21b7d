/*
 * Kind of USB port, parcelled as its constant name.
 */
package com.amazon.firetvsettingsextensions.externalhdd;

import android.os.Parcel;
import android.os.Parcelable;

public enum UsbPortType implements Parcelable {
    HDD_PORT,
    REGULAR_PORT,
    UNKNOWN_PORT;

    public static final Creator<UsbPortType> CREATOR = new Creator<UsbPortType>() {
        public UsbPortType createFromParcel(Parcel parcel) {
            // Reading fails with IllegalArgumentException if the sender wrote a name that this
            // enum lacks.
            return UsbPortType.valueOf(parcel.readString());
        }

        public UsbPortType[] newArray(int size) {
            return new UsbPortType[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name());
    }
}
