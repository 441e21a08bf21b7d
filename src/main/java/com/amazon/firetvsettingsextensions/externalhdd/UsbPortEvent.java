/*
 * Kind of USB port event, parcelled as its constant name.
 */
package com.amazon.firetvsettingsextensions.externalhdd;

import android.os.Parcel;
import android.os.Parcelable;

public enum UsbPortEvent implements Parcelable {
    DEVICE_ATTACHED,
    UNKNOWN_EVENT;

    public static final Creator<UsbPortEvent> CREATOR = new Creator<UsbPortEvent>() {
        public UsbPortEvent createFromParcel(Parcel parcel) {
            // valueOf throws IllegalArgumentException if the parcelled name matches no constant
            // here.
            return UsbPortEvent.valueOf(parcel.readString());
        }

        public UsbPortEvent[] newArray(int size) {
            return new UsbPortEvent[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name());
    }
}
