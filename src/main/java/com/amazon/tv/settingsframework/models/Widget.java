package com.amazon.tv.settingsframework.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.RemoteViews;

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
 * Each widget is written as the base block then the subclass block. Each block holds a version
 * int, its fields in list order, and whatever trailing data skipUnknownFields steps over.
 */
@EqualsAndHashCode
@ToString
public abstract class Widget implements Parcelable {
    public final String mSettingId;
    public final String mSettingName;
    public final String mDescription;
    public final RemoteViews mDetails;

    /** The position of the setting. */
    @Deprecated
    public final Double mPosition;

    /**
     * The order here sets the wire order: id, name, position, description, details. The version 1
     * fields come first so older readers can stop after position.
     */
    public final List<DataField<?>> mDataFields;

    /**
     * Instantiates a new abstract Widget.
     *
     * @param settingId          the unique id to identify the setting
     * @param settingName        the name of the setting
     * @param position           the position of the setting relative to other provided settings
     * @param description        the description
     * @param details            the remote views
     */
    @FireOsSdk
    public Widget(@NonNull String settingId, @NonNull String settingName, @NonNull Double position, @Nullable String description, @Nullable RemoteViews details) {
        mSettingId = settingId;
        mSettingName = settingName;
        mPosition = position;
        mDescription = description;
        mDetails = details;

        // The three fields that version 1 reads come first; description and details were added
        // under version 2 and stay after them.
        mDataFields = Arrays.asList(
            new DataField<>(DataType.STRING, settingId),
            new DataField<>(DataType.STRING, settingName),
            new DataField<>(DataType.DOUBLE, position),
            new DataField<>(DataType.STRING, description),
            new DataField<>(DataType.REMOTE_VIEWS, details));
    }

    public Widget(Parcel parcel) {
        String settingId = null;
        String settingName = null;
        String settingDescription = null;
        RemoteViews settingDetails = null;
        // Defaults to 0.0 instead of null, so a version 0 base block still yields a non-null
        // position while id and name stay null.
        Double settingPosition = 0.D;

        final int version = parcel.readInt();
        // Version 1 holds id, name and position.
        if (version >= 1) {
            settingId = (String) ParcelVersioningUtil.readField(parcel, DataType.STRING, /* classLoader= */ null, null, null);
            settingName = (String) ParcelVersioningUtil.readField(parcel, DataType.STRING, /* classLoader= */ null, null, null);
            settingPosition = (Double) ParcelVersioningUtil.readField(parcel, DataType.DOUBLE, /* classLoader= */ null, null, null);
        }
        // Version 2 adds description and details on top of the version 1 fields; a version 1
        // parcel leaves both null.
        if (version >= 2) {
            settingDescription = (String) ParcelVersioningUtil.readField(parcel, DataType.STRING, /* classLoader= */ null, null, null);
            // RemoteViews needs its own class loader to be unparcelled.
            settingDetails = (RemoteViews) ParcelVersioningUtil.readField(parcel, DataType.REMOTE_VIEWS, RemoteViews.class.getClassLoader(), null, null);
        }

        // Consumes fields beyond version 2 so the subclass constructor reads its own version int
        // from the correct offset.
        ParcelVersioningUtil.skipUnknownFields(parcel);

        mSettingId = settingId;
        mSettingName = settingName;
        mPosition = settingPosition;
        mDescription = settingDescription;
        mDetails = settingDetails;

        // Rebuilt from the values read, so missing fields are written back as null or 0.0 in the
        // same positions.
        mDataFields = Arrays.asList(
                new DataField<>(DataType.STRING, mSettingId),
                new DataField<>(DataType.STRING, mSettingName),
                new DataField<>(DataType.DOUBLE, mPosition),
                new DataField<>(DataType.STRING, mDescription),
                new DataField<>(DataType.REMOTE_VIEWS, mDetails)
        );
    }

    /**
     * Abstract base for Widget.Builder.
     */
    public static abstract class Builder<T extends Builder<T>> {
        public String mSettingId;
        public String mSettingName;
        public String mDescription;
        public Double mPosition;

        /**
         * Returns the concrete builder type so chained setters keep the subclass's own fields in
         * reach.
         */
        public abstract T self();

        /**
         * Instantiates a new abstract Builder.
         */
        @FireOsSdk
        public Builder() {
        }

        /**
         * Sets the unique settings identifier.
         *
         * @param settingId the unique setting identifier to associate with this widget
         * @return this {@code Builder}
         */
        @FireOsSdk
        @NonNull public final T withSettingId(@NonNull String settingId) {
            mSettingId = settingId;
            return self();
        }

        /**
         * Sets the setting name.
         *
         * @param settingName the plain-text setting name for display purposes
         * @return this {@code Builder}
         */
        @FireOsSdk
        @NonNull public final T withSettingName(@NonNull String settingName) {
            mSettingName = settingName;
            return self();
        }

        /**
         * Sets the position.
         *
         * @param position the position of the setting
         * @return this {@code Builder}
         */
        @Deprecated
        @FireOsSdk
        @NonNull public final T withPosition(@NonNull Double position) {
            mPosition = position;
            return self();
        }
    }

    /**
     * {@inheritDoc}
     */
    @FireOsSdk
    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @FireOsSdk
    @Override
    public void writeToParcel(@NonNull Parcel destination, int flags) {
        // Version 2 must match the highest branch in the parcel constructor. A new field needs
        // version 3 here and a matching version 3 read there.
        ParcelVersioningUtil.writeVersionedFields(
                destination, /* version= */ 2, mDataFields, flags
        );
    }
}
