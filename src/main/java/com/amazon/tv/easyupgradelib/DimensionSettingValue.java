/*
 * Holds four strings for one dimension-scoped value and moves them through an Android Parcel.
 * writeToParcel and the Parcel constructor form a matched pair, and CREATOR is what the typed-list
 * calls in RestoredSetting use to rebuild each element.
 */
package com.amazon.tv.easyupgradelib;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One value of a restored setting for a dimension (e.g. a profile).
 */
@Getter
@AllArgsConstructor
public final class DimensionSettingValue implements Parcelable {
    public final String dimensionType;
    public final String dimensionKey;
    public final String value;
    public final String version;

    /**
     * Fields are read positionally, so any field that is added or reordered must change
     * writeToParcel the same way, or every later field comes back shifted into the wrong slot.
     */
    public DimensionSettingValue(final Parcel in) {
        this.dimensionType = in.readString();
        this.dimensionKey = in.readString();
        this.value = in.readString();
        this.version = in.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(dimensionType);
        dest.writeString(dimensionKey);
        dest.writeString(value);
        dest.writeString(version);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DimensionSettingValue> CREATOR = new Creator<DimensionSettingValue>() {
        @Override
        public DimensionSettingValue createFromParcel(final Parcel in) {
            return new DimensionSettingValue(in);
        }

        @Override
        public DimensionSettingValue[] newArray(final int size) {
            return new DimensionSettingValue[size];
        }
    };
}
