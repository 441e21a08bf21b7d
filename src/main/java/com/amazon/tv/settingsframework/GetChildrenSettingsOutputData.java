package com.amazon.tv.settingsframework;

import amazon.speech.simclient.event.ToStringTail;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.fireos.sdk.annotations.FireOsSdk;
import com.amazon.tv.settingsframework.models.ChildrenSettingOutput;

import java.util.ArrayList;
import java.util.List;

import lombok.Generated;

public final class GetChildrenSettingsOutputData implements Parcelable {
    public static final Parcelable.Creator<GetChildrenSettingsOutputData> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new GetChildrenSettingsOutputData(parcel);
        }

        @Override
        public final Object[] newArray(int i) {
            return new GetChildrenSettingsOutputData[i];
        }
    };

    public final List<ChildrenSettingOutput> mChildrenSettingOutputList;

    public GetChildrenSettingsOutputData(List mChildrenSettingOutputList) {
        this.mChildrenSettingOutputList = mChildrenSettingOutputList;
    }

    @Generated
    public boolean canEqual(Object o) {
        return o instanceof GetChildrenSettingsOutputData;
    }

    @Override
    @FireOsSdk
    public final int describeContents() {
        return 0;
    }

    @Override
    @Generated
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof GetChildrenSettingsOutputData)) {
            return false;
        }
        GetChildrenSettingsOutputData data = (GetChildrenSettingsOutputData) o;
        if (!data.canEqual(this)) {
            return false;
        }
        List<ChildrenSettingOutput> thisList = this.mChildrenSettingOutputList;
        List<ChildrenSettingOutput> otherList = data.mChildrenSettingOutputList;
        if (thisList == null ? otherList != null : !thisList.equals(otherList)) {
            return false;
        }
        return true;
    }

    @Override
    @Generated
    public int hashCode() {
        List<ChildrenSettingOutput> list = this.mChildrenSettingOutputList;
        return 59 + (list == null ? 43 : list.hashCode());
    }

    @Override
    @Generated
    public String toString() {
        return ToStringTail.finish(new StringBuilder("GetChildrenSettingsOutputData(mChildrenSettingOutputList="),
                mChildrenSettingOutputList, ")");
    }

    @Override
    @FireOsSdk
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(this.mChildrenSettingOutputList);
    }

    public GetChildrenSettingsOutputData(Parcel parcel) {
        this.mChildrenSettingOutputList = new ArrayList<>();
        parcel.readTypedList(this.mChildrenSettingOutputList, ChildrenSettingOutput.CREATOR);
    }

    // Always throws a NullPointerException.
    public GetChildrenSettingsOutputData() {
        throw null;
    }

    public static final class Builder {
        public List<ChildrenSettingOutput> mChildrenSettingOutputList = new ArrayList<>();

        public Builder() {
        }

        @FireOsSdk
        public GetChildrenSettingsOutputData build() {
            return new GetChildrenSettingsOutputData(mChildrenSettingOutputList);
        }
    }
}
