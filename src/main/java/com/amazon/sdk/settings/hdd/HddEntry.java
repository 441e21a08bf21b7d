/*
 * Describes one known hard disk in lists sent over Binder: its HddId, a display name and whether
 * it is registered. Fields are written and read in the same order: the id int first, then the
 * name, then a registration byte.
 */
package com.amazon.sdk.settings.hdd;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.fireos.sdk.annotations.FireOsSdk;

import java.util.Objects;

public final class HddEntry implements Parcelable {

    public static final Parcelable.Creator<HddEntry> CREATOR = new Parcelable.Creator<HddEntry>() {
        @Override // android.os.Parcelable.Creator
        public final HddEntry createFromParcel(Parcel parcel) {
            return new HddEntry(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final HddEntry[] newArray(int i) {
            return new HddEntry[i];
        }
    };

    public final HddId id;

    public final String name;
    public final boolean isRegistered;

    public HddEntry(Parcel parcel) {
        this.id = new HddId(parcel);
        // readString returns null when a null name was written, and equals and hashCode accept a
        // null name through Objects.
        this.name = parcel.readString();
        this.isRegistered = parcel.readByte() != 0;
    }

    @Override // android.os.Parcelable
    @FireOsSdk
    public final int describeContents() {
        return 0;
    }

    @FireOsSdk
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || HddEntry.class != obj.getClass()) {
            return false;
        }
        HddEntry hddEntry = (HddEntry) obj;
        return this.isRegistered == hddEntry.isRegistered && Objects.equals(this.id, hddEntry.id) && Objects.equals(this.name, hddEntry.name);
    }

    public final int hashCode() {
        return Objects.hash(this.id, this.name, Boolean.valueOf(this.isRegistered));
    }

    @FireOsSdk
    public final String toString() {
        return "HddEntry{id=" + this.id + ", name='" + this.name + '\'' + ", isRegistered=" + this.isRegistered + '}';
    }

    @Override // android.os.Parcelable
    @FireOsSdk
    public final void writeToParcel(Parcel parcel, int i) {
        // Uses the same single-int layout as HddId.writeToParcel, so the constructor can rebuild
        // the id with new HddId(parcel); a null id would throw here.
        parcel.writeInt(this.id.hddNum);
        parcel.writeString(this.name);
        parcel.writeByte(this.isRegistered ? (byte) 1 : (byte) 0);
    }
}
