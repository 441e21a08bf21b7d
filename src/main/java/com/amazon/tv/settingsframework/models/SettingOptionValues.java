/*
 * Describes one option of a setting, with resource ID, action ID, description and optional
 * RemoteViews details, and carries it across a Parcel. The field list that writeToParcel writes
 * under version 2 covers all four values in the order the Parcel constructor reads them. Version 1
 * brings the two IDs, and version 2 adds description and details. Objects made from the
 * three-argument constructor or the Builder always have null details, so only a parcel can supply
 * them.
 */
package com.amazon.tv.settingsframework.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.RemoteViews;

import com.amazon.fireos.sdk.annotations.FireOsSdk;
import com.amazon.tv.settingsframework.enums.DataType;
import com.amazon.tv.settingsframework.util.DataField;
import com.amazon.tv.settingsframework.util.ParcelVersioningUtil;

import java.util.Arrays;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * Class representing a value of a setting option along with details.
 */
@ToString
@EqualsAndHashCode
public class SettingOptionValues implements Parcelable {

    public final String mResourceId;
    public final String mActionId;
    public final String mDescription;
    public final RemoteViews mDetails;
    public final List<DataField<?>> mDataFields;

    /**
     * Instantiates a {@link SettingOptionValues} object
     * @param resourceId widget resource ID
     * @param actionId widget action ID
     * @param description widget description
     */
    public SettingOptionValues(
            String resourceId,
            String actionId,
            String description) {
        mResourceId = resourceId;
        mActionId = actionId;
        mDescription = description;
        // Details are not a constructor argument; they stay null here and are still written as a
        // REMOTE_VIEWS entry.
        mDetails = null;
        mDataFields = Arrays.asList(
                new DataField<>(DataType.STRING, mResourceId),
                new DataField<>(DataType.STRING, mActionId),
                new DataField<>(DataType.STRING, mDescription),
                new DataField<>(DataType.REMOTE_VIEWS, mDetails)
        );
    }

    /**
     * Version 2 is the highest the Parcel constructor reads; raising it needs a matching new read
     * block there.
     */
    @FireOsSdk
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The version written must match the highest version read in the Parcel constructor.
        ParcelVersioningUtil.writeVersionedFields(dest, 2, mDataFields, flags);
    }

    public SettingOptionValues(Parcel in) {
        String resourceId = null;
        String actionId = null;
        String description = null;
        RemoteViews details = null;

        int version = in.readInt();

        if (version >= 1) {
            resourceId = (String) ParcelVersioningUtil.readField(in, DataType.STRING,
                    null, null, null);
            actionId = (String) ParcelVersioningUtil.readField(in, DataType.STRING,
                    null, null, null);
        }
        // Example: a version-1 parcel yields both IDs with null description and details, while a
        // version-2 parcel fills all four.
        if (version >= 2) {
            description = (String) ParcelVersioningUtil.readField(in, DataType.STRING,
                    null, null, null);
            // RemoteViews needs a class loader to be rebuilt from a parcel, so its own loader is
            // passed here.
            details = (RemoteViews) ParcelVersioningUtil.readField(in, DataType.REMOTE_VIEWS,
                    RemoteViews.class.getClassLoader(), null, null);
        }

        mResourceId = resourceId;
        mActionId = actionId;
        mDescription = description;
        mDetails = details;

        // Runs after all known fields, so anything a higher version appends is passed over; a
        // version of 0 or less reads nothing before this.
        ParcelVersioningUtil.skipUnknownFields(in);

        mDataFields = Arrays.asList(
                new DataField<>(DataType.STRING, mResourceId),
                new DataField<>(DataType.STRING, mActionId),
                new DataField<>(DataType.STRING, mDescription),
                new DataField<>(DataType.REMOTE_VIEWS, mDetails)
        );
    }

    @FireOsSdk
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SettingOptionValues> CREATOR = new Creator<SettingOptionValues>() {
        @Override
        public SettingOptionValues createFromParcel(Parcel in) {
            return new SettingOptionValues(in);
        }

        @Override
        public SettingOptionValues[] newArray(int size) {
            return new SettingOptionValues[size];
        }
    };

    /**
     * Builder class for {@link SettingOptionValues}
     * See {@link SettingOptionValues}
     */
    @Setter
    @Accessors(fluent = true)
    public static final class Builder {
        /**
         * With fluent accessors, Lombok's setters return the builder so calls can be chained;
         * unset fields reach the constructor as null.
         */
        public String mResourceId;
        public String mActionId;
        public String mDescription;

        /**
         * No details can be set here, so the built object's details are always null.
         */
        @FireOsSdk
        public SettingOptionValues build() {
            return new SettingOptionValues (
                    mResourceId,
                    mActionId,
                    mDescription
            );
        }
    }
}
