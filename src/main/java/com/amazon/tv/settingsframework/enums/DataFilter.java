/*
 * Enum of data filter kinds that crosses a Parcel by constant name: writeToParcel writes name()
 * and CREATOR reads it back with valueOf, so reordering the constants is harmless but renaming one
 * breaks the match.
 */
package com.amazon.tv.settingsframework.enums;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.fireos.sdk.annotations.FireOsSdk;

public enum DataFilter implements Parcelable {
    VALUE,
    VISIBILITY,
    CONFIRMATION_DIALOG,
    WIDGET;

    public static final Creator<DataFilter> CREATOR = new Creator<DataFilter>() {
        @Override
        public DataFilter createFromParcel(Parcel source) {
            // A name this enum lacks makes valueOf throw IllegalArgumentException.
            return DataFilter.valueOf(source.readString());
        }

        @Override
        public DataFilter[] newArray(int size) {
            return new DataFilter[size];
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
        dest.writeString(name());
    }
}
