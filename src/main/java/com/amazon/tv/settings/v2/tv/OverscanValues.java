/*
 * Holds four overscan fractions, one per screen edge, read from and printed to a space-separated
 * string and carried through a Parcel; validate keeps each within 0 to 0.125.
 */
package com.amazon.tv.settings.v2.tv;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public final class OverscanValues implements Parcelable {

    public float mLeft = 0.0f;
    public float mTop = 0.0f;
    public float mRight = 0.0f;
    public float mBottom = 0.0f;

    public static final Creator<OverscanValues> CREATOR = new Creator<OverscanValues>() {
        @Override
        public OverscanValues createFromParcel(Parcel in) {
            final OverscanValues ov = new OverscanValues();
            ov.mLeft = in.readFloat();
            ov.mTop = in.readFloat();
            ov.mRight = in.readFloat();
            ov.mBottom = in.readFloat();
            ov.validate();
            return ov;
        }

        @Override
        public OverscanValues[] newArray(int size) {
            return new OverscanValues[size];
        }
    };

    /**
     * Returns null for null, empty, or any string that does not split into exactly four tokens on
     * single spaces, e.g. "0.1 0.1 0.1"; a non-numeric token makes parseFloat throw, and values
     * are not clamped here.
     */
    public static OverscanValues fromString(String str) {
        OverscanValues result = null;
        if (str != null && !str.isEmpty()) {
            final String[] parts = str.split(" ");
            if (parts.length != 4) {
                return null;
            }
            result = new OverscanValues();
            result.mLeft = Float.parseFloat(parts[0]);
            result.mTop = Float.parseFloat(parts[1]);
            result.mRight = Float.parseFloat(parts[2]);
            result.mBottom = Float.parseFloat(parts[3]);
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Locale.US fixes '.' as the decimal separator so the text parses back through fromString,
        // e.g. 0.05 prints as 0.050000.
        return String.format(Locale.US, "%.6f %.6f %.6f %.6f", mLeft, mTop, mRight, mBottom);
    }

    /** Returns true if every field is within [0..0.125], else returns false */
    public boolean validate() {
        // ok is computed before clamping, so the result tells whether the values were already in
        // range; e.g. mTop = 0.2 returns false and leaves mTop at 0.125.
        boolean ok = mLeft >= 0.0f && mLeft <= 0.125f && mTop >= 0.0f && mTop <= 0.125f
                && mRight >= 0.0f && mRight <= 0.125f && mBottom >= 0.0f && mBottom <= 0.125f;
        // perform clamping on every field data, making sure it falls inside [0..0.125] range
        mLeft = Math.max(Math.min(0.125f, mLeft), 0.0f);
        mTop = Math.max(Math.min(0.125f, mTop), 0.0f);
        mRight = Math.max(Math.min(0.125f, mRight), 0.0f);
        mBottom = Math.max(Math.min(0.125f, mBottom), 0.0f);
        return ok;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Clamping first keeps out-of-range values out of the parcel; the write order must match
        // the read order in createFromParcel.
        validate();
        dest.writeFloat(mLeft);
        dest.writeFloat(mTop);
        dest.writeFloat(mRight);
        dest.writeFloat(mBottom);
    }
}
