/*
 * Pairs a USB port type with a port event, the value returned by getLastUsedUsbPortEvent. Lombok
 * generates toString, equals/hashCode, the two-argument constructor and the accessors. It is
 * parcelled as two enum names, type first and then event.
 */
package com.amazon.firetvsettingsextensions.externalhdd;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@ToString
@EqualsAndHashCode
@AllArgsConstructor
public final class UsbPortEventInfo implements Parcelable {
    public static final Creator<UsbPortEventInfo> CREATOR = new Creator<UsbPortEventInfo>() {
        public UsbPortEventInfo createFromParcel(Parcel parcel) {
            return new UsbPortEventInfo(parcel);
        }

        public UsbPortEventInfo[] newArray(int size) {
            return new UsbPortEventInfo[size];
        }
    };
    @Getter
    @Setter
    public UsbPortType usbPortType;
    @Getter
    @Setter
    public UsbPortEvent usbPortEvent;

    /**
     * Lombok's generated equals calls this, so only another UsbPortEventInfo can compare equal.
     */
    public boolean canEqual(Object other) {
        return other instanceof UsbPortEventInfo;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // Both fields must be non-null, since name() is called on each.
        parcel.writeString(this.usbPortType.name());
        parcel.writeString(this.usbPortEvent.name());
    }

    /**
     * Reads the two names in the same order writeToParcel wrote them; an unknown name makes
     * valueOf throw.
     */
    public UsbPortEventInfo(Parcel parcel) {
        this.usbPortType = UsbPortType.valueOf(parcel.readString());
        this.usbPortEvent = UsbPortEvent.valueOf(parcel.readString());
    }
}
