/*
 * Carries a snapshot of one connected hard disk across Binder: its HddId, three flags and two
 * space counts. The fields are written and read in a fixed order so that the CREATOR can rebuild
 * the object on the receiving side. Value equality covers every field, so two snapshots are equal
 * only when all six fields match.
 */
package com.amazon.sdk.settings.hdd;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.fireos.sdk.annotations.FireOsSdk;

import java.util.Objects;

public final class ConnectedHddInfo implements Parcelable {

    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates an empty array of
     * the given length.
     */
    public static final Parcelable.Creator<ConnectedHddInfo> CREATOR = new Parcelable.Creator<ConnectedHddInfo>() {
        @Override // android.os.Parcelable.Creator
        public final ConnectedHddInfo createFromParcel(Parcel parcel) {
            return new ConnectedHddInfo(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final ConnectedHddInfo[] newArray(int i) {
            return new ConnectedHddInfo[i];
        }
    };

    public final HddId id;
    public final boolean isRecording;
    public final boolean isRegistered;
    public final boolean isSupported;
    public final long totalSpace;
    public final long availableSpace;

    /**
     * The read order must mirror writeToParcel exactly: one int for the id, bytes for registered,
     * supported and recording, then total and available space. Swapping any two reads would shift
     * every later field.
     */
    public ConnectedHddInfo(Parcel parcel) {
        this.id = new HddId(parcel);
        // Any non-zero byte counts as true, not only 1.
        this.isRegistered = parcel.readByte() != 0;
        this.isSupported = parcel.readByte() != 0;
        this.isRecording = parcel.readByte() != 0;
        this.totalSpace = parcel.readLong();
        this.availableSpace = parcel.readLong();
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
        if (obj == null || ConnectedHddInfo.class != obj.getClass()) {
            return false;
        }
        ConnectedHddInfo connectedHddInfo = (ConnectedHddInfo) obj;
        return this.isRegistered == connectedHddInfo.isRegistered && this.isSupported == connectedHddInfo.isSupported && this.isRecording == connectedHddInfo.isRecording && this.totalSpace == connectedHddInfo.totalSpace && this.availableSpace == connectedHddInfo.availableSpace && Objects.equals(this.id, connectedHddInfo.id);
    }

    public final int hashCode() {
        return Objects.hash(this.id, Boolean.valueOf(this.isRegistered), Boolean.valueOf(this.isSupported), Boolean.valueOf(this.isRecording), Long.valueOf(this.totalSpace), Long.valueOf(this.availableSpace));
    }

    @FireOsSdk
    public final String toString() {
        return "ConnectedHddInfo{id=" + this.id + ", isRegistered=" + this.isRegistered + ", isSupported=" + this.isSupported + ", isRecording=" + this.isRecording + ", totalSpace=" + this.totalSpace + ", availableSpace=" + this.availableSpace + '}';
    }

    @Override // android.os.Parcelable
    @FireOsSdk
    public final void writeToParcel(Parcel parcel, int i) {
        // Writes the id's number directly, giving the same single int that HddId.writeToParcel
        // would write, so new HddId(parcel) reads it back; id must be non-null here.
        parcel.writeInt(this.id.hddNum);
        parcel.writeByte(this.isRegistered ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.isSupported ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.isRecording ? (byte) 1 : (byte) 0);
        parcel.writeLong(this.totalSpace);
        parcel.writeLong(this.availableSpace);
    }
}
