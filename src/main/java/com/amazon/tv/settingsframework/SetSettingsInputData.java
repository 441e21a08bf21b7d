package com.amazon.tv.settingsframework;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.fireos.sdk.annotations.FireOsSdk;
import com.amazon.tv.settingsframework.models.SetSettingInput;

import java.util.ArrayList;

import lombok.Generated;

public final class SetSettingsInputData implements Parcelable {
    public static final Parcelable.Creator<SetSettingsInputData> CREATOR = new Parcelable.Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new SetSettingsInputData(parcel);
        }

        @Override
        public final Object[] newArray(int i) {
            return new SetSettingsInputData[i];
        }
    };

    public final ArrayList<SetSettingInput> mSetSettingInputList;

    @Generated
    public boolean canEqual(Object o) {
        return o instanceof SetSettingsInputData;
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
        if (!(o instanceof SetSettingsInputData)) {
            return false;
        }
        SetSettingsInputData data = (SetSettingsInputData) o;
        if (!data.canEqual(this)) {
            return false;
        }
        ArrayList<SetSettingInput> thisList = this.mSetSettingInputList;
        ArrayList<SetSettingInput> otherList = data.mSetSettingInputList;
        if (thisList == null ? otherList != null : !thisList.equals(otherList)) {
            return false;
        }
        return true;
    }

    @Override
    @Generated
    public int hashCode() {
        ArrayList<SetSettingInput> list = this.mSetSettingInputList;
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
        return "SetSettingsInputData(mSetSettingInputList=" + mSetSettingInputList + ")";
    }

    @Override
    @FireOsSdk
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(this.mSetSettingInputList);
    }

    public ArrayList<SetSettingInput> getSetSettingInputList() {
        return mSetSettingInputList;
    }

    public SetSettingsInputData(Parcel parcel) {
        ArrayList<SetSettingInput> arrayList = new ArrayList<>();
        this.mSetSettingInputList = arrayList;
        parcel.readTypedList(arrayList, SetSettingInput.CREATOR);
    }
}
