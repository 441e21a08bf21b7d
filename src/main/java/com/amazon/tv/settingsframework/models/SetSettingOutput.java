/*
 * Reports the result of a setting change as a setting ID, a Status and a UiUpdateType, and moves
 * it across a Parcel. It is made either from the three values, directly or through Builder, or
 * from a Parcel. Both paths build the same three-entry field list, which writeToParcel writes
 * under version 1 and the Parcel constructor reads back in the same order.
 */
package com.amazon.tv.settingsframework.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.fireos.sdk.annotations.FireOsSdk;
import com.amazon.tv.settingsframework.enums.DataType;
import com.amazon.tv.settingsframework.enums.Status;
import com.amazon.tv.settingsframework.enums.UiUpdateType;
import com.amazon.tv.settingsframework.util.DataField;
import com.amazon.tv.settingsframework.util.ParcelVersioningUtil;

import java.util.Arrays;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Class representing the output status of system setting changes.
 */
@ToString
@EqualsAndHashCode
public class SetSettingOutput implements Parcelable {

    public final String mSettingId;
    public final Status mStatus;
    public final UiUpdateType mUiUpdateType;
    /**
     * Order is setting ID, status, UI update type; writeToParcel writes in this order and the
     * Parcel constructor reads in it, so reordering one side breaks the other.
     */
    public final List<DataField<?>> mDataFields;

    /**
     * Instantiates a {@link SetSettingOutput}
     * @param settingId setting ID
     * @param status status of the setting
     * @param uiUpdateType ui update type
     */
    public SetSettingOutput(
            String settingId,
            Status status,
            UiUpdateType uiUpdateType) {
        mSettingId = settingId;
        mStatus = status;
        mUiUpdateType = uiUpdateType;
        mDataFields = Arrays.asList(
                new DataField<>(DataType.STRING, mSettingId),
                new DataField<>(DataType.ENUM, mStatus),
                new DataField<>(DataType.ENUM, mUiUpdateType)
        );
    }

    @FireOsSdk
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The version written must match the highest version read in the Parcel constructor.
        ParcelVersioningUtil.writeVersionedFields(dest, 1, mDataFields, flags);
    }

    public SetSettingOutput(Parcel in) {
        String settingId = null;
        Status status = null;
        UiUpdateType uiUpdateType = null;

        int version = in.readInt();

        // A version below 1 leaves all three values null; a version of 1 or more reads exactly
        // these three, in field-list order.
        if (version >= 1) {
            settingId = (String) ParcelVersioningUtil.readField(in, DataType.STRING,
                    null, null, null);
            // The enum class is passed so the value read comes back as a Status, which the cast
            // relies on.
            status = (Status) ParcelVersioningUtil.readField(in, DataType.ENUM,
                    null, null, Status.class);
            uiUpdateType = (UiUpdateType) ParcelVersioningUtil.readField(in, DataType.ENUM,
                    null, null, UiUpdateType.class);
        }

        // Passes over any trailing fields this reader does not know.
        ParcelVersioningUtil.skipUnknownFields(in);

        mSettingId = settingId;
        mStatus = status;
        mUiUpdateType = uiUpdateType;

        mDataFields = Arrays.asList(
                new DataField<>(DataType.STRING, mSettingId),
                new DataField<>(DataType.ENUM, mStatus),
                new DataField<>(DataType.ENUM, mUiUpdateType)
        );
    }

    @FireOsSdk
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SetSettingOutput> CREATOR = new Creator<SetSettingOutput>() {
        @Override
        public SetSettingOutput createFromParcel(Parcel in) {
            return new SetSettingOutput(in);
        }

        @Override
        public SetSettingOutput[] newArray(int size) {
            return new SetSettingOutput[size];
        }
    };

    /**
     * Builder class for {@link SetSettingOutput}
     * See {@link SetSettingOutput}
     */
    @Setter
    @Accessors(chain = true)
    public static final class Builder {
        /**
         * Builder fields left unset stay null and reach the constructor as null.
         */
        public String mSettingId;
        public Status mStatus;
        public UiUpdateType mUiUpdateType;

        public Builder setSettingId(String settingId) {
            this.mSettingId = settingId;
            return this;
        }

        public Builder setStatus(Status status) {
            this.mStatus = status;
            return this;
        }

        public Builder setUiUpdateType(UiUpdateType uiUpdateType) {
            this.mUiUpdateType = uiUpdateType;
            return this;
        }

        /**
         * Each call makes a new SetSettingOutput from the builder's current values, so the builder
         * can be reused.
         */
        @FireOsSdk
        public SetSettingOutput build() {
            return new SetSettingOutput(
                    mSettingId,
                    mStatus,
                    mUiUpdateType
            );
        }
    }
}
