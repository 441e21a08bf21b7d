/*
 * Carries a setting change request, a setting ID and a chosen action ID, across a Parcel.
 * Instances here are built only from a Parcel: the constructor reads an int version, then the
 * version-1 string fields, then skips anything after them. writeToParcel writes the same two
 * values back as version 1 through the shared field list.
 */
package com.amazon.tv.settingsframework.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.fireos.sdk.annotations.FireOsSdk;
import com.amazon.tv.settingsframework.enums.DataType;
import com.amazon.tv.settingsframework.util.DataField;
import com.amazon.tv.settingsframework.util.ParcelVersioningUtil;

import java.util.Arrays;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Optional model class representing the input parameter to system setting changes.
 */
@ToString
@EqualsAndHashCode
public class SetSettingInput implements Parcelable {

    public final String mSettingId;
    public final String mChosenActionId;
    /**
     * Lists the fields in write order, setting ID then chosen action ID; this must match the order
     * the Parcel constructor reads them.
     */
    public final List<DataField<?>> mDataFields;

    @FireOsSdk
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The version written must match the highest version read in the Parcel constructor.
        ParcelVersioningUtil.writeVersionedFields(dest, 1, mDataFields, flags);
    }

    public String getSettingId() {
        return mSettingId;
    }

    public String getChosenActionId() {
        return mChosenActionId;
    }

    public SetSettingInput(Parcel in) {
        String settingId = null;
        String chosenActionId = null;

        int version = in.readInt();

        // A version below 1 reads no fields, leaving both IDs null.
        if (version >= 1) {
            settingId = (String) ParcelVersioningUtil.readField(in, DataType.STRING,
                    null, null, null);
            chosenActionId = (String) ParcelVersioningUtil.readField(in, DataType.STRING,
                    null, null, null);
        }

        // Passes over any trailing fields this reader does not know, such as ones a higher version
        // appends after the two IDs.
        ParcelVersioningUtil.skipUnknownFields(in);

        mSettingId = settingId;
        mChosenActionId = chosenActionId;

        mDataFields = Arrays.asList(
                new DataField<>(DataType.STRING, mSettingId),
                new DataField<>(DataType.STRING, mChosenActionId)
        );
    }

    @FireOsSdk
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SetSettingInput> CREATOR = new Creator<SetSettingInput>() {
        @Override
        public SetSettingInput createFromParcel(Parcel in) {
            return new SetSettingInput(in);
        }

        @Override
        public SetSettingInput[] newArray(int size) {
            return new SetSettingInput[size];
        }
    };
}
