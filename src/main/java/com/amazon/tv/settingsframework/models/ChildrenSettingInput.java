/*
 * Parcelable holding a parent setting id and a list of DataFilter values, built only from a
 * Parcel. The constructor reads a leading version int and, from version 1, the id and a typed
 * list; mDataFields then holds both values in that order and is what writeToParcel sends back
 * under version 1, so reading and writing use the same layout.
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
 * ChildrenSettingInput class.
 */
@EqualsAndHashCode
@ToString
public class ChildrenSettingInput implements Parcelable {

    public final String mParentSettingId;
    public final List<DataFilter> mFilterList;
    public final List<DataField<?>> mDataFields;

    @Override
    @FireOsSdk
    public int describeContents() {
        return 0;
    }

    @Override
    @FireOsSdk
    public void writeToParcel(Parcel dest, int flags) {
        ParcelVersioningUtil.writeVersionedFields(dest, 1, mDataFields, flags);
    }

    public String getParentSettingId() {
        return mParentSettingId;
    }

    public ChildrenSettingInput(Parcel dest) {
        int version = dest.readInt();
        String parentSettingId = null;
        // Stays an empty list rather than null when the version is below 1.
        List<DataFilter> filterList = new ArrayList<>();
        if (version >= 1) {
            parentSettingId = (String) ParcelVersioningUtil.readField(dest, DataType.STRING, null, null, null);
            // Each element is rebuilt with DataFilter.CREATOR, that is by constant name; this read
            // must come after the id to match mDataFields.
            filterList = (List<DataFilter>) ParcelVersioningUtil.readField(dest, DataType.TYPED_LIST, null, DataFilter.CREATOR, null);
        }
        ParcelVersioningUtil.skipUnknownFields(dest);
        this.mParentSettingId = parentSettingId;
        this.mFilterList = filterList;
        // Built after the final fields are assigned so the entries carry the values just read.
        this.mDataFields = Arrays.asList(
                new DataField<String>(DataType.STRING, mParentSettingId),
                new DataField<List<DataFilter>>(DataType.TYPED_LIST, mFilterList)
        );
    }

    public static final Creator<ChildrenSettingInput> CREATOR = new Creator<ChildrenSettingInput>() {
        @Override
        public ChildrenSettingInput createFromParcel(Parcel source) {
            return new ChildrenSettingInput(source);
        }

        @Override
        public ChildrenSettingInput[] newArray(int size) {
            return new ChildrenSettingInput[size];
        }
    };

}
