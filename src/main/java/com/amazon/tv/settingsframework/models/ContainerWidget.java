/*
 * Models a widget that carries an icon, a list of info bar rows and a title on top of the base
 * widget data, and moves it across a Parcel. Each constructor builds mDataFields in the fixed
 * order icon, info bar, title. writeToParcel writes the base widget's fields and then that list,
 * both stamped with CURRENT_VERSION. The Parcel constructor must read in the same order: super(in)
 * consumes the base block first, then this class reads its own version number and only the fields
 * that version had.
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
 * Container widget holds a fragment setting's related data
 */

@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public final class ContainerWidget extends Widget {

    /**
     * Version 1 parcels hold the icon and info bar rows, and version 2 adds the title. Raise this
     * only together with a new version branch in the Parcel constructor and a new entry at the end
     * of mDataFields.
     */
    private static final int CURRENT_VERSION = 2;

    public static final Creator<ContainerWidget> CREATOR = new Creator<ContainerWidget>() {
        @Override
        public ContainerWidget createFromParcel(Parcel in) {
            return new ContainerWidget(in);
        }

        @Override
        public ContainerWidget[] newArray(int size) {
            return new ContainerWidget[size];
        }
    };

    public final String mIcon;
    public final List<InfoBarRow> mInfoBarData;
    public final String mTitle;
    /**
     * Keep the same order as the reads in the Parcel constructor. writeToParcel serialises exactly
     * this list, so reordering it breaks reading.
     */
    public final List<DataField<?>> mDataFields;

    /**
     * Instantiates a new Container widget.
     */
    public ContainerWidget() {
        super(null);
        mIcon = null;
        mInfoBarData = new ArrayList<>();
        mTitle = null;
        mDataFields = Arrays.asList(
                new DataField(DataType.STRING, mIcon),
                new DataField(DataType.LIST, mInfoBarData),
                new DataField(DataType.STRING, mTitle));
    }

    public ContainerWidget(String settingId, String settingName, Double position, String icon, ArrayList<InfoBarRow> infoBar, String title, String description) {
        super(settingId, settingName, position, description, null);
        mIcon = icon;
        mInfoBarData = infoBar;
        mTitle = title;
        mDataFields = Arrays.asList(
                new DataField(DataType.STRING, mIcon),
                new DataField(DataType.LIST, mInfoBarData),
                new DataField(DataType.STRING, mTitle));
    }

    @SuppressWarnings("unchecked")
    public ContainerWidget(Parcel in) {
        super(in);
        String icon = null;
        List<InfoBarRow> infoBarData = null;
        String title = null;
        int version = in.readInt();
        if (version >= 1) {
            icon = (String) ParcelVersioningUtil.readField(in, DataType.STRING, null, null, null);
            infoBarData = (List<InfoBarRow>) ParcelVersioningUtil.
                    readField(in, DataType.LIST, InfoBarRow.class.getClassLoader(), null, null);
        }
        // A version 1 parcel stops before this, leaving the title null.
        if (version >= 2) {
            title = (String) ParcelVersioningUtil.readField(in, DataType.STRING, null, null, null);
        }
        // Called for every version, after the last field this class knows, so that anything a
        // later writer appended after the title is not read as the next object's data.
        ParcelVersioningUtil.skipUnknownFields(in);
        mIcon = icon;
        // The info bar list falls back to empty when it is absent or read as null, while the icon
        // and title may stay null.
        mInfoBarData = infoBarData != null ? infoBarData : new ArrayList<>();
        mTitle = title;
        mDataFields = Arrays.asList(
                new DataField(DataType.STRING, mIcon),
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

    public static final class Builder extends Widget.Builder {
        public String mIcon;
        public final ArrayList<InfoBarRow> mSubHeader = new ArrayList<>();

        @Override
        public final Widget.Builder self() {
            return this;
        }
    }
}
