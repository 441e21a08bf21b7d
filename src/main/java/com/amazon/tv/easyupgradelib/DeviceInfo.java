/*
 * Carries two strings across an Android Parcel so the object can pass between processes or inside
 * an Intent. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, and CREATOR lets the framework rebuild instances.
 */
package com.amazon.tv.easyupgradelib;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The device the restored settings were backed up from.
 */
@Getter
@AllArgsConstructor
public final class DeviceInfo implements Parcelable {
    public final String deviceAccountId;
    public final String dsn;

    /**
     * Parcel reads are positional, so this order must match writeToParcel; swapping the two reads
     * would exchange the values.
     */
    public DeviceInfo(final Parcel in) {
        this.deviceAccountId = in.readString();
        this.dsn = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(deviceAccountId);
        dest.writeString(dsn);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        @Override
        public DeviceInfo createFromParcel(final Parcel in) {
            return new DeviceInfo(in);
        }

        @Override
        public DeviceInfo[] newArray(final int size) {
            return new DeviceInfo[size];
        }
    };
}
