/*
 * Wraps the integer that identifies a hard disk so that it can be passed over Binder and compared
 * by value; its parcel form is that single int.
 */
package com.amazon.sdk.settings.hdd;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.fireos.sdk.annotations.FireOsSdk;

import java.util.Objects;

public final class HddId implements Parcelable {

    public static final Parcelable.Creator<HddId> CREATOR = new Parcelable.Creator<HddId>() {
        @Override // android.os.Parcelable.Creator
        public final HddId createFromParcel(Parcel parcel) {
            return new HddId(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public final HddId[] newArray(int i) {
            return new HddId[i];
        }
    };
    public final int hddNum;

    public HddId(int hddNum) {
        this.hddNum = hddNum;
    }

    @Override // android.os.Parcelable
    @FireOsSdk
    public final int describeContents() {
        return 0;
    }

    /**
     * Two ids are equal exactly when their hddNum values match; objects of any other class are
     * never equal.
     */
    @FireOsSdk
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || HddId.class != obj.getClass()) {
            return false;
        }
        return this.hddNum == ((HddId) obj).hddNum;
    }

    public final int hashCode() {
        // Objects.hash over one value gives 31 + hddNum, for example 36 for hddNum 5, which is
        // consistent with equals.
        return Objects.hash(Integer.valueOf(this.hddNum));
    }

    @FireOsSdk
    public final String toString() {
        return "HddId{hddNum=" + this.hddNum + '}';
    }

    @Override // android.os.Parcelable
    @FireOsSdk
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.hddNum);
    }

    /**
     * Consumes exactly one int, so callers such as ConnectedHddInfo and HddEntry can go on reading
     * their own fields after it.
     */
    public HddId(Parcel parcel) {
        this.hddNum = parcel.readInt();
    }

    public static final class Builder {
    }
}
