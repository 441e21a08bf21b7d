/*
 * Parcelable holding the four texts of a two-button dialog: title, description, negative button
 * text and positive button text. It is built only from a Parcel, whose leading version int gates
 * the reads; mDataFields then lists the four strings in that same order and writeToParcel sends
 * them back under version 1, so a dialog read and rewritten keeps its field layout.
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
 * Class that defines a ConfirmationDialog model.
 */
@EqualsAndHashCode
@ToString
public class ConfirmationDialog implements Parcelable {

    public final String mTitle;
    public final String mDescription;
    public final String mNegativeButtonText;
    public final String mPositiveButtonText;
    public final List<DataField<?>> mDataFields;

    @Override
    @FireOsSdk
    public int describeContents() {
        return 0;
    }

    @Override
    @FireOsSdk
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the entries of mDataFields, so their order sets the wire layout that the Parcel
        // constructor expects.
        ParcelVersioningUtil.writeVersionedFields(dest, 1, this.mDataFields, flags);
    }

    public ConfirmationDialog(Parcel dest) {
        int version = dest.readInt();
        String title = null;
        String description = null;
        String negativeButtonText = null;
        String positiveButtonText = null;
        // The four reads must keep the order of mDataFields; a version below 1 leaves every text
        // null.
        if (version >= 1) {
            title = (String) ParcelVersioningUtil.readField(dest, DataType.STRING, null, null, null);
            description = (String) ParcelVersioningUtil.readField(dest, DataType.STRING, null, null, null);
            negativeButtonText = (String) ParcelVersioningUtil.readField(dest, DataType.STRING, null, null, null);
            positiveButtonText = (String) ParcelVersioningUtil.readField(dest, DataType.STRING, null, null, null);
        }
        // Runs whatever the version, after the known fields have been read.
        ParcelVersioningUtil.skipUnknownFields(dest);
        this.mTitle = title;
        this.mDescription = description;
        this.mNegativeButtonText = negativeButtonText;
        this.mPositiveButtonText = positiveButtonText;
        // Created after the fields are assigned so each entry holds the value just read.
        this.mDataFields = Arrays.asList(
                new DataField<String>(DataType.STRING, mTitle),
                new DataField<String>(DataType.STRING, mDescription),
                new DataField<String>(DataType.STRING, mNegativeButtonText),
                new DataField<String>(DataType.STRING, mPositiveButtonText)
        );
    }

    public static final Creator<ConfirmationDialog> CREATOR = new Creator<ConfirmationDialog>() {
        @Override
        public ConfirmationDialog createFromParcel(Parcel source) {
            return new ConfirmationDialog(source);
        }

        @Override
        public ConfirmationDialog[] newArray(int size) {
            return new ConfirmationDialog[size];
        }
    };

}
