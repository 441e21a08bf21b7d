/*
 * Bundles an optional DeviceInfo with a list of RestoredSetting values for transport in an Android
 * Parcel, nesting each element type's own parceling inside its own.
 */
package com.amazon.tv.easyupgradelib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * What the EasyUpgrade app hands over for a restore: the source device and its backed-up settings.
 */
@Getter
@AllArgsConstructor
public final class RestoreInfo implements Parcelable {
    public final DeviceInfo deviceInfo;
    public final List<RestoredSetting> restoredSettings;

    public RestoreInfo(final Parcel in) {
        // A leading int marks presence: 1 means DeviceInfo fields follow and 0 means a null
        // DeviceInfo, mirroring writeToParcel.
        this.deviceInfo = in.readInt() != 0 ? DeviceInfo.CREATOR.createFromParcel(in) : null;
        final List<RestoredSetting> settings = in.createTypedArrayList(RestoredSetting.CREATOR);
        // A null list written by writeTypedList reads back as null, so it is replaced with an
        // empty list; objects built by this constructor never hold a null list, though the
        // all-args constructor can still store one.
        this.restoredSettings = settings != null ? settings : new ArrayList<RestoredSetting>();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        if (deviceInfo != null) {
            dest.writeInt(1);
            deviceInfo.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
        dest.writeTypedList(restoredSettings);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RestoreInfo> CREATOR = new Creator<RestoreInfo>() {
        @Override
        public RestoreInfo createFromParcel(final Parcel in) {
            return new RestoreInfo(in);
        }

        @Override
        public RestoreInfo[] newArray(final int size) {
            return new RestoreInfo[size];
        }
    };
}
