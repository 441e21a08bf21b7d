/*
 * Holds the result of fetching a setting (its id, value, visibility, an optional confirmation
 * dialog and a widget) and moves it across a Parcel. Both constructors build mDataFields in the
 * order id, value, visibility, dialog, widget. writeToParcel writes that list under
 * CURRENT_VERSION, and the Parcel constructor reads the fields back in the same order after the
 * version number. Builder is the path for callers, and it requires a setting id before it calls
 * the four-argument constructor.
 */
package com.amazon.tv.settingsframework.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.fireos.sdk.annotations.FireOsSdk;
import com.amazon.tv.settingsframework.enums.DataType;
import com.amazon.tv.settingsframework.enums.Visibility;
import com.amazon.tv.settingsframework.util.DataField;
import com.amazon.tv.settingsframework.util.ParcelVersioningUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Model for output when getting a setting.
 */
@EqualsAndHashCode
@ToString
public class GetSettingOutput implements Parcelable {

    private static final int CURRENT_VERSION = 1;

    public static final Creator<GetSettingOutput> CREATOR = new Creator<GetSettingOutput>() {
        public GetSettingOutput createFromParcel(Parcel in) {
            return new GetSettingOutput(in);
        }

        public GetSettingOutput[] newArray(int size) {
            return new GetSettingOutput[size];
        }
    };

    public final String mSettingId;
    public final String mValue;
    public final Visibility mVisibility;
    public final ConfirmationDialog mDialog;
    public final Widget mWidget;
    public final List<DataField<?>> mDataFields;

    /**
     * Instantiates a new Get setting output.
     *
     * @param settingId  settingId for setting
     * @param value      Value for setting
     * @param visibility Visibility for setting
     */
    public GetSettingOutput(String settingId, String value, Visibility visibility, Widget widget) {
        mSettingId = settingId;
        mValue = value;
        mVisibility = visibility;
        // This constructor never sets a dialog; only a parcel can supply one, so output built here
        // always writes a null dialog entry.
        mDialog = null;
        mWidget = widget;
        // The order must match the reads in the Parcel constructor, since both sides go position
        // by position.
        mDataFields = Arrays.asList(
                new DataField(DataType.STRING, mSettingId),
                new DataField(DataType.STRING, mValue),
                new DataField(DataType.PARCELABLE, mVisibility),
                new DataField(DataType.PARCELABLE, mDialog),
                new DataField(DataType.PARCELABLE, mWidget));
    }

    public GetSettingOutput(Parcel in) {
        String settingId = null;
        String value = null;
        Visibility visibility = null;
        ConfirmationDialog dialog = null;
        Widget widget = null;
        int version = in.readInt();
        // A version 0 parcel reads none of the five fields and yields an output with every field
        // null.
        if (version >= 1) {
            settingId = (String) ParcelVersioningUtil.readField(in, DataType.STRING, null, null, null);
            value = (String) ParcelVersioningUtil.readField(in, DataType.STRING, null, null, null);
            visibility = (Visibility) ParcelVersioningUtil.readField(in, DataType.PARCELABLE,
                    Visibility.class.getClassLoader(), null, null);
            dialog = (ConfirmationDialog) ParcelVersioningUtil.readField(in, DataType.PARCELABLE,
                    ConfirmationDialog.class.getClassLoader(), null, null);
            widget = (Widget) ParcelVersioningUtil.readField(in, DataType.PARCELABLE,
                    Widget.class.getClassLoader(), null, null);
        }
        // Runs for every version, after the widget, to deal with anything a newer writer put after
        // it.
        ParcelVersioningUtil.skipUnknownFields(in);
        mSettingId = settingId;
        mValue = value;
        mVisibility = visibility;
        mDialog = dialog;
        mWidget = widget;
        mDataFields = Arrays.asList(
                new DataField(DataType.STRING, mSettingId),
                new DataField(DataType.STRING, mValue),
                new DataField(DataType.PARCELABLE, mVisibility),
                new DataField(DataType.PARCELABLE, mDialog),
                new DataField(DataType.PARCELABLE, mWidget));
    }

    @Override
    @FireOsSdk
    public final int describeContents() {
        return 0;
    }

    @Override
    @FireOsSdk
    public final void writeToParcel(Parcel dest, int flags) {
        ParcelVersioningUtil.writeVersionedFields(dest, CURRENT_VERSION, mDataFields, flags);
    }

    /**
     * builder for GetSettingOutput
     */
    public static final class Builder {
        /**
         * Callers set these fields directly before build(); a dialog cannot be given through the
         * builder.
         */
        public String mSettingId;
        public String mValue;
        public Visibility mVisibility;
        public Widget mWidget;

        @FireOsSdk
        public final GetSettingOutput build() {
            // An unset id throws NullPointerException here, while the value, visibility and widget
            // may all be null.
            Objects.requireNonNull(mSettingId, "SettingId cannot be null");
            return new GetSettingOutput(mSettingId, mValue, mVisibility, mWidget);
        }
    }
}
