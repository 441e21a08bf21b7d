package com.amazon.firetvsettingsextensions.externalhdd;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Builder;
import lombok.Value;

/**
 * Parcelable snapshot of the attached storage device; the field order in writeToParcel must match
 * the Parcel constructor.
 */
@Value
@Builder
public class ConnectedHddInfo implements Parcelable {
    public static final Creator<ConnectedHddInfo> CREATOR = new Creator<ConnectedHddInfo>() {
        @Override
        public ConnectedHddInfo createFromParcel(Parcel in) {
            return new ConnectedHddInfo(in);
        }

        @Override
        public ConnectedHddInfo[] newArray(int size) {
            return new ConnectedHddInfo[size];
        }
    };

    /**
     * True if there is an HDD connected, false otherwise. Note that this denotes the state of
     * the connected storage device, not whether or not it is registered.
     * For more information see {@link ExternalHddController#getConnectedHddInfo()}
     */
    public boolean isConnected;
    /**
     * True if there is an HDD connected and it is a supported device.
     */
    public boolean isSupported;
    /**
     * The size of the HDD in bytes
     */
    public long totalSpace;
    /**
     * The size available on the HDD for app use
     */
    public long availableSpace;

    public ConnectedHddInfo(boolean connected, boolean supported, long totalSpace, long availableSpace) {
        this.isConnected = connected;
        this.isSupported = supported;
        this.totalSpace = totalSpace;
        this.availableSpace = availableSpace;
    }

    /**
     * Reads back in the exact order writeToParcel wrote: two flag bytes, then two longs. Any
     * nonzero byte is taken as true.
     */
    public ConnectedHddInfo(Parcel in) {
        isConnected = in.readByte() != 0;
        isSupported = in.readByte() != 0;
        totalSpace = in.readLong();
        availableSpace = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans go out as one byte each, 1 or 0, so the reader can decode them with readByte.
        dest.writeByte((byte) (isConnected ? 1 : 0));
        dest.writeByte((byte) (isSupported ? 1 : 0));
        dest.writeLong(totalSpace);
        dest.writeLong(availableSpace);
    }
}
