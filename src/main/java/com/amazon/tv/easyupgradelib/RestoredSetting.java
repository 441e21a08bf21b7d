/*
 * Moves one setting's three strings and its list of DimensionSettingValue elements through an
 * Android Parcel, handing each element to that class's CREATOR and writeToParcel.
 */
package com.amazon.tv.easyupgradelib;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A setting backed up on the old device, with its per-dimension values (null when it has none).
 */
@Getter
@AllArgsConstructor
public final class RestoredSetting implements Parcelable {
    public final String key;
    public final String value;
    public final String version;
    public final List<DimensionSettingValue> dimensionValues;

    public RestoredSetting(final Parcel in) {
        this.key = in.readString();
        this.value = in.readString();
        this.version = in.readString();
        // Unlike RestoreInfo, a null list is kept as null here, so callers must check
        // dimensionValues before iterating over it.
        this.dimensionValues = in.createTypedArrayList(DimensionSettingValue.CREATOR);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(key);
        dest.writeString(value);
        dest.writeString(version);
        // Writes a length followed by each element, or a null marker when the list is null; this
        // must stay the last write to match the constructor's read order.
        dest.writeTypedList(dimensionValues);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RestoredSetting> CREATOR = new Creator<RestoredSetting>() {
        @Override
        public RestoredSetting createFromParcel(final Parcel in) {
            return new RestoredSetting(in);
        }

        @Override
        public RestoredSetting[] newArray(final int size) {
            return new RestoredSetting[size];
        }
    };
}
