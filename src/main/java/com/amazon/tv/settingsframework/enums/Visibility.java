/*
 * Visibility state of a setting, parcelled by constant name: writeToParcel writes name() and
 * CREATOR restores it with valueOf, so the wire form survives reordering but not renaming of
 * VISIBLE, HIDDEN or GRAYED_OUT.
 */
package com.amazon.tv.settingsframework.enums;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.fireos.sdk.annotations.FireOsSdk;

public enum Visibility implements Parcelable {

    @FireOsSdk
    VISIBLE,
    @FireOsSdk
    HIDDEN,
    GRAYED_OUT;

    public static final Creator<Visibility> CREATOR = new Creator<Visibility>() {
        @Override
        public Visibility createFromParcel(Parcel source) {
            // A name missing from this enum makes valueOf throw IllegalArgumentException.
            return Visibility.valueOf(source.readString());
        }

        @Override
        public Visibility[] newArray(int size) {
            return new Visibility[size];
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
