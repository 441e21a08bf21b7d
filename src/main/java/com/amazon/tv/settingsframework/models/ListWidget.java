/*
 * Models a widget offering a list of option values, plus info bar rows and a title, on top of the
 * base widget data, and moves it across a Parcel. mDataFields lists the option values, info bar
 * rows and title in that order. writeToParcel writes the base fields and then this list under
 * CURRENT_VERSION. The Parcel constructor reads the base block through super(in) before its own
 * version and fields. Builder gathers the values and info bar rows and calls the six-argument
 * constructor.
 */
package com.amazon.tv.settingsframework.models;

import android.os.Parcel;

import com.amazon.fireos.sdk.annotations.FireOsSdk;
import com.amazon.tv.settingsframework.enums.DataType;
import com.amazon.tv.settingsframework.util.DataField;
import com.amazon.tv.settingsframework.util.ParcelVersioningUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * List widget holds a setting's related data
 */
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public final class ListWidget extends Widget {

    /**
     * Version 1 carries the option values and info bar rows; version 2 adds the title after them.
     */
    private static final int CURRENT_VERSION = 2;

    public static final Creator<ListWidget> CREATOR = new Creator<ListWidget>() {
        @Override
        public ListWidget createFromParcel(Parcel in) {
            return new ListWidget(in);
        }

        @Override
        public ListWidget[] newArray(int size) {
            return new ListWidget[size];
        }
    };

    public final List<SettingOptionValues> mAllValues;
    public final List<InfoBarRow> mInfoBarData;
    public final String mTitle;
    public final List<DataField<?>> mDataFields;

    /**
     * Instantiates a new List widget.
     */
    public ListWidget() {
        super(null);
        mAllValues = new ArrayList<>();
        mInfoBarData = new ArrayList<>();
        mTitle = null;
        mDataFields = Arrays.asList(
                new DataField(DataType.LIST, mAllValues),
                new DataField(DataType.LIST, mInfoBarData),
                new DataField(DataType.STRING, mTitle));
    }

    public ListWidget(String settingId, String settingName, Double position, List<SettingOptionValues> options, ArrayList<InfoBarRow> infoBar, String description) {
        super(settingId, settingName, position, description, null);
        mAllValues = options;
        mInfoBarData = infoBar;
        // The title is never set from code here; it is only non-null when read from a version 2 or
        // later parcel.
        mTitle = null;
        mDataFields = Arrays.asList(
                new DataField(DataType.LIST, mAllValues),
                new DataField(DataType.LIST, mInfoBarData),
                new DataField(DataType.STRING, mTitle));
    }

    @SuppressWarnings("unchecked")
    public ListWidget(Parcel in) {
        super(in);
        List<SettingOptionValues> allValues = null;
        List<InfoBarRow> infoBarData = null;
        // This version belongs to the list widget's own block and is read after super(in) has
        // consumed the base widget's fields.
        int version = in.readInt();
        if (version >= 1) {
            allValues = (List<SettingOptionValues>) ParcelVersioningUtil.
                    readField(in, DataType.LIST, SettingOptionValues.class.getClassLoader(), null, null);
            infoBarData = (List<InfoBarRow>) ParcelVersioningUtil.
                    readField(in, DataType.LIST, InfoBarRow.class.getClassLoader(), null, null);
        }
        String title = null;
        if (version >= 2) {
            title = (String) ParcelVersioningUtil.readField(in, DataType.STRING, null, null, null);
        }
        ParcelVersioningUtil.skipUnknownFields(in);
        // Both lists fall back to empty when the parcel is older than version 1 or holds null, so
        // a widget read from a parcel never has null lists; the title may still be null.
        mAllValues = allValues != null ? allValues : new ArrayList<>();
        mInfoBarData = infoBarData != null ? infoBarData : new ArrayList<>();
        mTitle = title;
        mDataFields = Arrays.asList(
                new DataField(DataType.LIST, mAllValues),
                new DataField(DataType.LIST, mInfoBarData),
                new DataField(DataType.STRING, mTitle));
    }

    @Override
    @FireOsSdk
    public final void writeToParcel(Parcel dest, int flags) {
        // Base widget fields first, then this widget's own fields
        ParcelVersioningUtil.writeVersionedFields(dest, CURRENT_VERSION, super.mDataFields, flags);
        ParcelVersioningUtil.writeVersionedFields(dest, CURRENT_VERSION, mDataFields, flags);
    }

    /**
     * Builder for ListWidget
     */
    public static final class Builder extends Widget.Builder {
        public List<SettingOptionValues> mAllValues;
        /**
         * This list is always non-null and is handed to the widget as its info bar rows by
         * reference, so rows added to it after build() also show up in the built widget.
         */
        public final ArrayList<InfoBarRow> mSubHeader = new ArrayList<>();

        @FireOsSdk
        public final ListWidget build() {
            // mAllValues passes through as is, so a builder that never set it produces a widget
            // whose option list is null.
            return new ListWidget(mSettingId, mSettingName, mPosition, mAllValues, mSubHeader, mDescription);
        }

        @Override
        public final Widget.Builder self() {
            return this;
        }
    }
}
