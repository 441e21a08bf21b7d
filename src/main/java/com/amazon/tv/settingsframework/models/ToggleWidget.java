/*
 * Describes a toggle setting by its on-state and off-state SettingOptionValues, stacked on the
 * shared Widget fields. When written to a parcel, the Widget block goes out first, then this
 * class's own versioned block. The parcel constructor reads them back in that same order:
 * super(parcel) takes the base block, then this class reads its version and both states. Both
 * paths keep mDataFields listing the on state before the off state, since that list is what gets
 * written.
 */
package com.amazon.tv.settingsframework.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.amazon.fireos.sdk.annotations.FireOsSdk;
import com.amazon.tv.settingsframework.enums.DataType;
import com.amazon.tv.settingsframework.util.DataField;
import com.amazon.tv.settingsframework.util.ParcelVersioningUtil;

import java.util.Arrays;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Represents a toggle widget consisting of on and off values
 */
@ToString(callSuper = true)
@EqualsAndHashCode(callSuper = true)
public final class ToggleWidget extends Widget {
    public final SettingOptionValues mToggleOnProperties;
    public final SettingOptionValues mToggleOffProperties;

    /**
     * Lists the on state, then the off state, in wire order. It hides Widget's own mDataFields, so
     * the base list must be reached through super.
     */
    public final List<DataField<?>> mDataFields;

    /**
     * Instantiates a new toggle widget.
     *
     * @param settingId         the unique id to identify the setting
     * @param settingName       the name of the setting
     * @param position          the position of the setting
     * @param toggleOnProperties the on-state properties
     * @param toggleOffProps    the off-state properties
     * @param description       the description
     */
    public ToggleWidget(String settingId, String settingName, Double position, SettingOptionValues toggleOnProperties, SettingOptionValues toggleOffProps, String description) {
        super(settingId, settingName, position, description, null);
        mToggleOnProperties = toggleOnProperties;
        mToggleOffProperties = toggleOffProps;
        mDataFields = Arrays.asList(
            new DataField<>(DataType.PARCELABLE, toggleOnProperties),
            new DataField<>(DataType.PARCELABLE, toggleOffProps)
        );
    }

    public ToggleWidget(Parcel parcel) {
        super(parcel);

        SettingOptionValues onProperties = null;
        SettingOptionValues offProperties = null;

        // A version below 1 leaves both states null. Only version 1 and above carries the two
        // states.
        final int version = parcel.readInt();
        if (version >= 1) {
            // Passes the SettingOptionValues class loader so the parcelable class can be resolved.
            // The on state must be read before the off state to match the write order.
            onProperties = (SettingOptionValues) ParcelVersioningUtil.readField(parcel, DataType.PARCELABLE, SettingOptionValues.class.getClassLoader(), null, null);
            offProperties = (SettingOptionValues) ParcelVersioningUtil.readField(parcel, DataType.PARCELABLE, SettingOptionValues.class.getClassLoader(), null, null);
        }

        // Skips any fields left in this block that this reader doesn't know, so the parcel ends in
        // step.
        ParcelVersioningUtil.skipUnknownFields(parcel);

        mToggleOnProperties = onProperties;
        mToggleOffProperties = offProperties;

        mDataFields = Arrays.asList(
            new DataField<>(DataType.PARCELABLE, mToggleOnProperties),
            new DataField<>(DataType.PARCELABLE, mToggleOffProperties)
        );
    }

    /**
     * A builder to construct a new instance of ToggleWidget.
     */
    public static final class Builder extends Widget.Builder<Builder> {
        public SettingOptionValues mToggleOffProperties;
        public SettingOptionValues mToggleOnProperties;

        @FireOsSdk
        @NonNull
        public final ToggleWidget build() {
            // Passes the on state before the off state, matching the constructor's argument order
            // rather than the order the builder fields are declared. Unset fields go through as
            // null.
            return new ToggleWidget(
                    mSettingId,
                    mSettingName,
                    mPosition,
                    mToggleOnProperties,
                    mToggleOffProperties,
                    mDescription
            );
        }

        @Override
        public final Builder self() {
            return this;
        }
    }

    @Override
    @FireOsSdk
    public final void writeToParcel(@NonNull Parcel dest, int flags) {
        // Base fields are written first, then this widget's own fields.
        ParcelVersioningUtil.writeVersionedFields(dest, 2, super.mDataFields, flags);
        // Version 1 here must match the version >= 1 branch in the parcel constructor. A new field
        // would need a higher version and a matching read branch.
        ParcelVersioningUtil.writeVersionedFields(dest, 1, mDataFields, flags);
    }

    @NonNull
    public static final Parcelable.Creator<ToggleWidget> CREATOR =
        new Parcelable.Creator<ToggleWidget>() {
            @Override
            @NonNull
            public ToggleWidget createFromParcel(@NonNull Parcel parcel) {
                // The parcel must start at the Widget block, because the parcel constructor reads
                // that before its own fields.
                return new ToggleWidget(parcel);
            }

            @Override
            @Nullable
            public ToggleWidget[] newArray(int i) {
                return new ToggleWidget[i];
            }
        };
}
