/*
 * Wraps the HDD number in a Parcelable: writeToParcel writes that one int and the Parcel
 * constructor reads it back, so both must change together.
 */
package com.amazon.firetvsettingsextensions.externalhdd;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * HDD identifier which contains number for identifying HDD.
 */
@Data
@NoArgsConstructor
public final class HddId implements Parcelable {
    /**
     * hddNum defines HDD number which uniquely identifies HDD.
     */
    public int hddNum;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only hddNum; the whole wire form is this single int.
        dest.writeInt(hddNum);
    }

    /**
     * Reads exactly one int, which lets HddInfo's Parcel constructor call it to read the id at the
     * front of its own stream.
     */
    public HddId(Parcel in) {
        hddNum = in.readInt();
    }
    /**
     * Android's Parcelable contract needs this static CREATOR to rebuild HddId objects and arrays.
     */
    public static final Creator<HddId> CREATOR = new Creator<HddId>() {
        @Override
        public HddId createFromParcel(Parcel in) {
            return new HddId(in);
        }

        @Override
        public HddId[] newArray(int size) {
            return new HddId[size];
        }
    };
}
