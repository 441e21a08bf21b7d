package com.amazon.tv.settingsframework;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.fireos.sdk.annotations.FireOsSdk;
import com.amazon.tv.settingsframework.models.GetSettingInput;

import java.util.ArrayList;

import lombok.Generated;

public final class GetSettingsInputData implements Parcelable {
    public static final Parcelable.Creator<GetSettingsInputData> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new GetSettingsInputData(parcel);
        }

        @Override
        public final Object[] newArray(int i) {
            return new GetSettingsInputData[i];
        }
    };

    public final ArrayList<GetSettingInput> mSettingInputList;

    @Generated
    public boolean canEqual(Object o) {
        return o instanceof GetSettingsInputData;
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
        if (!(o instanceof GetSettingsInputData)) {
            return false;
        }
        GetSettingsInputData data = (GetSettingsInputData) o;
        if (!data.canEqual(this)) {
            return false;
        }
        ArrayList<GetSettingInput> thisList = this.mSettingInputList;
        ArrayList<GetSettingInput> otherList = data.mSettingInputList;
        if (thisList == null ? otherList != null : !thisList.equals(otherList)) {
            return false;
        }
        return true;
    }

    @Override
    @Generated
    public int hashCode() {
        ArrayList<GetSettingInput> list = this.mSettingInputList;
        int result;
        if (list == null) {
            result = 43;
        } else {
            result = list.hashCode();
        }
        result += 59;
        return result;
    }

    @Override
    @Generated
    public String toString() {
        return "GetSettingsInputData(mSettingInputList=" + mSettingInputList + ")";
    }

    @Override
    @FireOsSdk
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(this.mSettingInputList);
    }

    public ArrayList<GetSettingInput> getSettingInputList() {
        return mSettingInputList;
    }

    public GetSettingsInputData(Parcel parcel) {
        ArrayList<GetSettingInput> arrayList = new ArrayList<>();
        this.mSettingInputList = arrayList;
        parcel.readTypedList(arrayList, GetSettingInput.CREATOR);
    }
}
