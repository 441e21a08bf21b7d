/*
 * Button model that extends Widget with an icon and a subtitle and parcels itself as two versioned
 * blocks: writeToParcel writes the parent's fields under version 2 and then its own under version
 * 1, and the Parcel constructor reads them back in that same order by first letting Widget consume
 * its block. mDataFields lists the two strings in wire order and is what writeToParcel sends, so
 * it is rebuilt after the fields are set.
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
 * Class that defines a ButtonWidget model.
 */
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class ButtonWidget extends Widget {

    public final String mIcon;
    public final String mSubtitle;
    public final List<DataField<?>> mDataFields;

    public ButtonWidget(final String mDescription, final String mResourceId, final Double mWeight, final String key) {
        super(mDescription, mResourceId, mWeight, key, null);
        mIcon = null;
        mSubtitle = null;
        // The icon and subtitle are null at this point, so both entries carry null values.
        mDataFields = Arrays.asList(new DataField<String>(DataType.STRING, mIcon), new DataField<String>(DataType.STRING, mSubtitle));
    }

    @Override
    @FireOsSdk
    public void writeToParcel(Parcel dest, int flags) {
        ParcelVersioningUtil.writeVersionedFields(dest, 2, super.mDataFields, flags);
        ParcelVersioningUtil.writeVersionedFields(dest, 1, mDataFields, flags);
    }

    public ButtonWidget(Parcel dest) {
        // super(dest) must run first: it reads the Widget block, leaving the parcel at this
        // class's version int.
        super(dest);
        int version = dest.readInt();
        String icon = null;
        String subtitle = null;
        // The reads follow the order of mDataFields, icon then subtitle; a version below 1 leaves
        // both null.
        if (version >= 1) {
            icon = (String) ParcelVersioningUtil.readField(dest, DataType.STRING, null, null, null);
            subtitle = (String) ParcelVersioningUtil.readField(dest, DataType.STRING, null, null, null);
        }
        ParcelVersioningUtil.skipUnknownFields(dest);
        this.mIcon = icon;
        this.mSubtitle = subtitle;
        this.mDataFields = Arrays.asList(new DataField<String>(DataType.STRING, mIcon), new DataField<String>(DataType.STRING, mSubtitle));
    }

    public static final Parcelable.Creator<ButtonWidget> CREATOR = new Parcelable.Creator<ButtonWidget>() {
        @Override
        public ButtonWidget createFromParcel(Parcel source) {
            return new ButtonWidget(source);
        }

        @Override
        public ButtonWidget[] newArray(int size) {
            return new ButtonWidget[size];
        }
    };

    public static final class Builder extends Widget.Builder {

        @Override
        public Widget.Builder self() {
            return this;
        }
    }
}
