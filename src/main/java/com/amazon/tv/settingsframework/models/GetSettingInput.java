/*
 * Carries the id of a setting to fetch plus a list of data filters. It is built only from a Parcel
 * and written back through the same versioned field list. The Parcel constructor reads a version
 * number, then the id and the typed filter list in the order of mDataFields, and writeToParcel
 * writes that list under CURRENT_VERSION.
 */
package com.amazon.tv.settingsframework.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.fireos.sdk.annotations.FireOsSdk;
import com.amazon.tv.settingsframework.enums.DataFilter;
import com.amazon.tv.settingsframework.enums.DataType;
import com.amazon.tv.settingsframework.util.DataField;
import com.amazon.tv.settingsframework.util.ParcelVersioningUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Input for getting a setting.
 */
@EqualsAndHashCode
@ToString
public class GetSettingInput implements Parcelable, SettingInput {

    private static final int CURRENT_VERSION = 1;

    public static final Creator<GetSettingInput> CREATOR = new Creator<GetSettingInput>() {
        @Override
        public GetSettingInput createFromParcel(Parcel in) {
            return new GetSettingInput(in);
        }

        @Override
        public GetSettingInput[] newArray(int size) {
            return new GetSettingInput[size];
        }
    };

    public final String mSettingId;
    public final List<DataFilter> mFilterList;
    public final List<DataField<?>> mDataFields;

    @SuppressWarnings("unchecked")
    @Override
    public String getSettingId() {
        return mSettingId;
    }

    public GetSettingInput(Parcel in) {
        String settingId = null;
        // Starts as an empty list, so a parcel with version 0 still gives a list rather than null;
        // the id stays null in that case.
        List<DataFilter> filterList = new ArrayList<>();
        int version = in.readInt();
        if(version >= 1){
            settingId = (String) ParcelVersioningUtil.readField(in, DataType.STRING, null, null, null);
            // Filters are read as a typed list through DataFilter.CREATOR, matching the TYPED_LIST
            // entry written from mDataFields.
            filterList = (List<DataFilter>) ParcelVersioningUtil.
                    readField(in, DataType.TYPED_LIST, null, DataFilter.CREATOR, null);
        }
        ParcelVersioningUtil.skipUnknownFields(in);
        mSettingId = settingId;
        mFilterList = filterList;
        mDataFields = Arrays.asList(
                new DataField(DataType.STRING, mSettingId),
                new DataField(DataType.TYPED_LIST, mFilterList));
    }

    @Override
    @FireOsSdk
    public final int describeContents() {
        // Returns zero because none of the contents are file descriptors.
        return 0;
    }

    @Override
    @FireOsSdk
    public final void writeToParcel(Parcel dest, int flags) {
        ParcelVersioningUtil.writeVersionedFields(dest, CURRENT_VERSION, mDataFields, flags);
    }
}
