package com.amazon.tv.settingsframework.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.fireos.sdk.annotations.FireOsSdk;
import com.amazon.tv.settingsframework.util.ParcelVersioningUtil;

import java.util.Collections;

/**
 * A row of information for an info bar.
 */
public class InfoBarRow implements Parcelable {

    /**
     * Rows carry no fields, so version 1 writes only the version header.
     */
    private static final int CURRENT_VERSION = 1;

    public static final Creator<InfoBarRow> CREATOR = new Creator<InfoBarRow>() {
        @Override
        public InfoBarRow createFromParcel(Parcel in) {
            // The version header carries no fields yet; those of a newer writer are skipped.
            in.readInt();
            ParcelVersioningUtil.skipUnknownFields(in);
            return new InfoBarRow();
        }

        @Override
        public InfoBarRow[] newArray(int size) {
            return new InfoBarRow[size];
        }
    };

    public boolean canEqual(Object o) {
        return o instanceof InfoBarRow;
    }

    @Override
    @FireOsSdk
    public final int describeContents() {
        return 0;
    }

    // The row carries no data, so any two rows are equal
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof InfoBarRow)) {
            return false;
        }
        InfoBarRow row = (InfoBarRow) o;
        // The other row's canEqual is also checked so that equality holds both ways with
        // subclasses.
        return row.canEqual(this);
    }

    @Override
    public int hashCode() {
        // Constant because a row has no state; equals treats any two rows as equal.
        return (43 + 59) * 59 + 43;
    }

    @Override
    public String toString() {
        return "InfoBarRow(mRow=null, mDataFields=null)";
    }

    @Override
    @FireOsSdk
    public final void writeToParcel(Parcel dest, int flags) {
        // An empty field list writes just the versioned header, which the list reader of the widgets
        // expects for each row.
        ParcelVersioningUtil.writeVersionedFields(dest, CURRENT_VERSION, Collections.emptyList(), flags);
    }
}
