/*
 * Bundles an HDD's id, name, registration flag and connection flag as a Parcelable. writeToParcel
 * and the Parcel constructor use one order: an int id, a string name, then two flag bytes.
 */
package com.amazon.firetvsettingsextensions.externalhdd;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public final class HddInfo implements Parcelable {
    public final HddId id;
    public final String name;
    public final boolean isRegistered;
    public final boolean isConnected;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the bare number, not a nested HddId; the constructor's new HddId(in) reads it
        // back as one int, and a null id throws NullPointerException here.
        dest.writeInt(id.getHddNum());
        dest.writeString(name);
        // Each boolean goes out as byte 1 or 0 and is read back as true for any nonzero byte.
        dest.writeByte((byte) (isRegistered ? 1 : 0));
        dest.writeByte((byte) (isConnected ? 1 : 0));
    }

    /**
     * Reads in the same order writeToParcel writes; reordering either side shifts every later
     * field.
     */
    public HddInfo(Parcel in) {
        id = new HddId(in);
        name = in.readString();
        isRegistered = in.readByte() != 0;
        isConnected = in.readByte() != 0;
    }

    public static final Creator<HddInfo> CREATOR = new Creator<HddInfo>() {
        @Override
        public HddInfo createFromParcel(Parcel in) {
            return new HddInfo(in);
        }

        @Override
        public HddInfo[] newArray(int size) {
            return new HddInfo[size];
        }
    };
}
