/*
 * Success or failure result that crosses a Parcel as its ordinal: writeToParcel writes ordinal()
 * and CREATOR indexes values() with it, so inserting or reordering constants changes what each
 * number means.
 */
package com.amazon.tv.settingsframework.enums;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.fireos.sdk.annotations.FireOsSdk;

public enum Status implements Parcelable {

    @FireOsSdk
    SUCCESS,
    @FireOsSdk
    FAILURE;

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel source) {
            // Only 0 and 1 are valid here; any other int throws ArrayIndexOutOfBoundsException.
            return Status.values()[source.readInt()];
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    @Override
    @FireOsSdk
    public int describeContents() {
        return 0;
    }

    @Override
    @FireOsSdk
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ordinal());
    }
}
