/*
 * Parcelable pairing a parent setting id with a list of GetSettingOutput entries. It is made
 * directly, through Builder, or from a Parcel; in each case mDataFields lists the id and the list
 * in wire order, and writeToParcel sends that list under CURRENT_VERSION, which the Parcel
 * constructor reads back field by field before skipping anything beyond the known fields.
 */
package com.amazon.tv.settingsframework.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.fireos.sdk.annotations.FireOsSdk;
import com.amazon.tv.settingsframework.enums.DataType;
import com.amazon.tv.settingsframework.util.DataField;
import com.amazon.tv.settingsframework.util.ParcelVersioningUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * ChildrenSettingOutput class.
 */

@EqualsAndHashCode
@ToString
public class ChildrenSettingOutput implements Parcelable {

    /**
     * Parcel version written; version 1 carries the parent id and the children setting list.
     */
    public static final int CURRENT_VERSION = 1;

    public final String mParentSettingId;
    public final List<GetSettingOutput> mChildrenSettingDataList;
    public final List<DataField<?>> mDataFields;

    /**
     * Stores the given list reference as is, without copying.
     */
    public ChildrenSettingOutput(String mParentSettingId, List<GetSettingOutput> mChildrenSettingDataList) {
        this.mParentSettingId = mParentSettingId;
        this.mChildrenSettingDataList = mChildrenSettingDataList;
        this.mDataFields = Arrays.asList(
                new DataField<String>(DataType.STRING, mParentSettingId),
                new DataField<List<GetSettingOutput>>(DataType.TYPED_LIST, mChildrenSettingDataList)
        );
    }

    @Override
    @FireOsSdk
    public int describeContents() {
        return 0;
    }

    @Override
    @FireOsSdk
    public void writeToParcel(Parcel dest, int flags) {
        ParcelVersioningUtil.writeVersionedFields(dest, CURRENT_VERSION, mDataFields, flags);
    }

    public ChildrenSettingOutput(Parcel dest) {
        int version = dest.readInt();
        String parentSettingId = null;
        // Left as an empty list when the version is below 1, so an old parcel yields no children
        // instead of null.
        List<GetSettingOutput> childrenDataList = new ArrayList<>();
        if (version >= 1) {
            parentSettingId = (String) ParcelVersioningUtil.readField(dest, DataType.STRING, null, null, null);
            // Elements are rebuilt with GetSettingOutput.CREATOR; the read order must match
            // mDataFields, id first.
            childrenDataList = (List<GetSettingOutput>) ParcelVersioningUtil.readField(dest, DataType.TYPED_LIST, null, GetSettingOutput.CREATOR, null);
        }
        ParcelVersioningUtil.skipUnknownFields(dest);
        this.mParentSettingId = parentSettingId;
        this.mChildrenSettingDataList = childrenDataList;
        this.mDataFields = Arrays.asList(
                new DataField<String>(DataType.STRING, mParentSettingId),
                new DataField<List<GetSettingOutput>>(DataType.TYPED_LIST, mChildrenSettingDataList)
        );
    }

    // Always fails with a NullPointerException.
    public ChildrenSettingOutput() {
        throw null;
    }

    public static final Creator<ChildrenSettingOutput> CREATOR = new Creator<ChildrenSettingOutput>() {
        @Override
        public ChildrenSettingOutput createFromParcel(Parcel source) {
            return new ChildrenSettingOutput(source);
        }

        @Override
        public ChildrenSettingOutput[] newArray(int size) {
            return new ChildrenSettingOutput[size];
        }
    };

    /**
     * Fluent builder; each setter returns the same builder so calls can be chained before build.
     */
    public static final class Builder {

        public String mParentSettingId;
        /**
         * Starts empty, so build without setChildrenSettingListInfo yields an empty child list
         * rather than null.
         */
        public List<GetSettingOutput> mChildrenSettingDataList = new ArrayList<>();

        public Builder setParentSettingId(String parentSettingId) {
            this.mParentSettingId = parentSettingId;
            return this;
        }

        public Builder setChildrenSettingListInfo(List<? extends GetSettingOutput> childrenSettingDataList) {
            // Copies the argument into a new ArrayList, so later changes to the caller's list do
            // not reach the builder; a null argument throws NullPointerException.
            this.mChildrenSettingDataList = new ArrayList<>(childrenSettingDataList);
            return this;
        }

        @FireOsSdk
        public ChildrenSettingOutput build() {
            // Passes the builder's own list without copying, so objects built with no setter call
            // in between share one list.
            return new ChildrenSettingOutput(mParentSettingId, mChildrenSettingDataList);
        }

    }
}
