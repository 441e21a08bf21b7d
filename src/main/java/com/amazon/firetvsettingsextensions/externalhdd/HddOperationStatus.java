/*
 * Reports the result of an HDD operation as one of three constants and sends it across a Parcel by
 * the constant's name.
 */
package com.amazon.firetvsettingsextensions.externalhdd;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * HddOperationStatus is used by methods from {@link ExternalHddController} which perform operations on HDD.
 */
public enum HddOperationStatus implements Parcelable {
    /**
     * Only names cross the Parcel, so the order of these constants does not matter there.
     */
    SUCCESS, FAILURE, INVALID_INPUT;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Writes the name; createFromParcel maps it back with valueOf, which throws
        // IllegalArgumentException for a name that matches no constant.
        dest.writeString(name());
    }

    public static final Parcelable.Creator<HddOperationStatus> CREATOR = new Parcelable.Creator<HddOperationStatus>() {
        public HddOperationStatus createFromParcel(Parcel in) {
            return HddOperationStatus.valueOf(in.readString());
        }

        public HddOperationStatus[] newArray(int size) {
            return new HddOperationStatus[size];
        }
    };
}
