package com.amazon.tv.settingsframework;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.fireos.sdk.annotations.FireOsSdk;
import com.amazon.tv.settingsframework.models.ChildrenSettingInput;

import java.util.ArrayList;

import lombok.Generated;

public final class GetChildrenSettingsInputData implements Parcelable {
    public static final Parcelable.Creator<GetChildrenSettingsInputData> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new GetChildrenSettingsInputData(parcel);
        }

        @Override
        public final Object[] newArray(int i) {
            return new GetChildrenSettingsInputData[i];
        }
    };

    public final ArrayList<ChildrenSettingInput> mChildrenSettingInputList;

    @Generated
    public boolean canEqual(Object o) {
        return o instanceof GetChildrenSettingsInputData;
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
        if (!(o instanceof GetChildrenSettingsInputData)) {
            return false;
        }
        GetChildrenSettingsInputData data = (GetChildrenSettingsInputData) o;
        if (!data.canEqual(this)) {
            return false;
        }
        ArrayList<ChildrenSettingInput> thisList = this.mChildrenSettingInputList;
        ArrayList<ChildrenSettingInput> otherList = data.mChildrenSettingInputList;
        if (thisList == null ? otherList != null : !thisList.equals(otherList)) {
            return false;
        }
        return true;
    }

    @Override
    @Generated
    public int hashCode() {
        ArrayList<ChildrenSettingInput> list = this.mChildrenSettingInputList;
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
        return "GetChildrenSettingsInputData(mChildrenSettingInputList=" + mChildrenSettingInputList + ")";
    }

    @Override
    @FireOsSdk
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(this.mChildrenSettingInputList);
    }

    public ArrayList<ChildrenSettingInput> getChildrenSettingInputList() {
        return mChildrenSettingInputList;
    }

    public GetChildrenSettingsInputData(Parcel parcel) {
        ArrayList<ChildrenSettingInput> arrayList = new ArrayList<>();
        this.mChildrenSettingInputList = arrayList;
        parcel.readTypedList(arrayList, ChildrenSettingInput.CREATOR);
    }
}
