/*
 * Kind of UI update, sent through a Parcel as its ordinal: writeToParcel writes ordinal() and
 * CREATOR maps the int back through values(), so both sides need the same constant order, and
 * appending new constants keeps the existing numbers unchanged.
 */
package com.amazon.tv.settingsframework.enums;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.fireos.sdk.annotations.FireOsSdk;

public enum UiUpdateType implements Parcelable {

    @FireOsSdk
    NO_UPDATE,
    @FireOsSdk
    UPDATE_VALUE,
    @FireOsSdk
    REFRESH_LAYOUT,
    CLOSE_UI,
    NAVIGATE_BACK;

    public static final Creator<UiUpdateType> CREATOR = new Creator<UiUpdateType>() {
        @Override
        public UiUpdateType createFromParcel(Parcel in) {
            // With five constants only 0 to 4 are valid; for example 2 yields REFRESH_LAYOUT,
            // while 5 throws ArrayIndexOutOfBoundsException.
            return UiUpdateType.values()[in.readInt()];
        }

        @Override
        public UiUpdateType[] newArray(int size) {
            return new UiUpdateType[size];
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
