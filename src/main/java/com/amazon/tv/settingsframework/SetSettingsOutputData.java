package com.amazon.tv.settingsframework;

import amazon.speech.simclient.event.ToStringTail;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.fireos.sdk.annotations.FireOsSdk;
import com.amazon.tv.settingsframework.models.SetSettingOutput;

import java.util.ArrayList;
import java.util.List;

import lombok.Generated;

public final class SetSettingsOutputData implements Parcelable {
    public static final Parcelable.Creator<SetSettingsOutputData> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new SetSettingsOutputData(parcel);
        }

        @Override
        public final Object[] newArray(int i) {
            return new SetSettingsOutputData[i];
        }
    };

    public final List<SetSettingOutput> mSetSettingOutputList;

    public SetSettingsOutputData(List mSetSettingOutputList) {
        this.mSetSettingOutputList = mSetSettingOutputList;
    }

    @Generated
    public boolean canEqual(Object o) {
        return o instanceof SetSettingsOutputData;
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
        if (!(o instanceof SetSettingsOutputData)) {
            return false;
        }
        SetSettingsOutputData data = (SetSettingsOutputData) o;
        if (!data.canEqual(this)) {
            return false;
        }
        List<SetSettingOutput> thisList = this.mSetSettingOutputList;
        List<SetSettingOutput> otherList = data.mSetSettingOutputList;
        if (thisList == null ? otherList != null : !thisList.equals(otherList)) {
            return false;
        }
        return true;
    }

    @Override
    @Generated
    public int hashCode() {
        List<SetSettingOutput> list = this.mSetSettingOutputList;
        return 59 + (list == null ? 43 : list.hashCode());
    }

    @Override
    @Generated
    public String toString() {
        return ToStringTail.finish(new StringBuilder("SetSettingsOutputData(mSetSettingOutputList="),
                mSetSettingOutputList, ")");
    }

    @Override
    @FireOsSdk
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(this.mSetSettingOutputList);
    }

    public SetSettingsOutputData(Parcel parcel) {
        this.mSetSettingOutputList = new ArrayList<>();
        parcel.readTypedList(this.mSetSettingOutputList, SetSettingOutput.CREATOR);
    }

    // Always throws a NullPointerException.
    public SetSettingsOutputData() {
        throw null;
    }

    public static final class Builder {
        public List<SetSettingOutput> mSetSettingOutputList = new ArrayList<>();

        public Builder() {
        }

        public Builder setSetSettingOutputList(List<SetSettingOutput> setSettingOutputList) {
            this.mSetSettingOutputList = setSettingOutputList;
            return this;
        }

        @FireOsSdk
        public SetSettingsOutputData build() {
            return new SetSettingsOutputData(mSetSettingOutputList);
        }
    }
}
