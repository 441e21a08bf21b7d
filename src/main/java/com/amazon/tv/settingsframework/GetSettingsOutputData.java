package com.amazon.tv.settingsframework;

import amazon.speech.simclient.event.ToStringTail;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.fireos.sdk.annotations.FireOsSdk;
import com.amazon.tv.settingsframework.models.GetSettingOutput;

import java.util.ArrayList;
import java.util.List;

import lombok.Generated;

public final class GetSettingsOutputData implements Parcelable {
    public static final Parcelable.Creator<GetSettingsOutputData> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new GetSettingsOutputData(parcel);
        }

        @Override
        public final Object[] newArray(int i) {
            return new GetSettingsOutputData[i];
        }
    };

    public final List<GetSettingOutput> mSettingOuputList;

    public GetSettingsOutputData(List mSettingOuputList) {
        this.mSettingOuputList = mSettingOuputList;
    }

    @Generated
    public boolean canEqual(Object o) {
        return o instanceof GetSettingsOutputData;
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
        if (!(o instanceof GetSettingsOutputData)) {
            return false;
        }
        GetSettingsOutputData data = (GetSettingsOutputData) o;
        if (!data.canEqual(this)) {
            return false;
        }
        List<GetSettingOutput> thisList = this.mSettingOuputList;
        List<GetSettingOutput> otherList = data.mSettingOuputList;
        if (thisList == null ? otherList != null : !thisList.equals(otherList)) {
            return false;
        }
        return true;
    }

    @Override
    @Generated
    public int hashCode() {
        List<GetSettingOutput> list = this.mSettingOuputList;
        return 59 + (list == null ? 43 : list.hashCode());
    }

    @Override
    @Generated
    public String toString() {
        return ToStringTail.finish(new StringBuilder("GetSettingsOutputData(mSettingOuputList="),
                mSettingOuputList, ")");
    }

    @Override
    @FireOsSdk
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(this.mSettingOuputList);
    }

    public GetSettingsOutputData(Parcel parcel) {
        this.mSettingOuputList = new ArrayList<>();
        parcel.readTypedList(this.mSettingOuputList, GetSettingOutput.CREATOR);
    }

    // Always throws a NullPointerException.
    public GetSettingsOutputData() {
        throw null;
    }

    public static final class Builder {
        public List<GetSettingOutput> mSettingOuputList = new ArrayList<>();

        public Builder() {
        }

        public Builder setSettingOuputList(List<? extends GetSettingOutput> settingOuputList) {
            this.mSettingOuputList = new ArrayList<>(settingOuputList);
            return this;
        }

        @FireOsSdk
        public GetSettingsOutputData build() {
            return new GetSettingsOutputData(mSettingOuputList);
        }
    }
}
