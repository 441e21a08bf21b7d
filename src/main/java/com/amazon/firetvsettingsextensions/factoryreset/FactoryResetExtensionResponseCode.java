package com.amazon.firetvsettingsextensions.factoryreset;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * This is Enum class used by clients to track error occurrences during remote service calls.
 *
 */
public enum FactoryResetExtensionResponseCode implements Parcelable {
    /**
     * Success Response Code
     */
    SUCCESS,

    /**
     * Failure Response Code
     */
    FAILURE;

    /**
     * Creator [] for Parcelable implementation for {@link FactoryResetExtensionResponseCode}
     */
    @SuppressWarnings({"unused"})
    public static final Creator<FactoryResetExtensionResponseCode> CREATOR =
            new Creator<FactoryResetExtensionResponseCode>() {
                @Override public FactoryResetExtensionResponseCode createFromParcel(
                        final Parcel in) {
                    // The parcel holds the constant's name, so an unknown or null string throws
                    // here instead of yielding a value; renaming a constant breaks peers still
                    // sending the old name.
                    return FactoryResetExtensionResponseCode.valueOf(in.readString());
                }

                @Override
                public FactoryResetExtensionResponseCode[] newArray(final int size) {
                    return new FactoryResetExtensionResponseCode[size];
                }
            };

    /**
     * {@inheritDoc}
     *
     * @return 0 always
     */
    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags apply.
        return 0;
    }

    /**
     * Enum class is always parceable by name
     *
     * @param dest Destination parcelable object to write enum string to.
     * @param flags additional write flags, unused
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {

        // Writing the name rather than the ordinal keeps the wire form stable if constants are
        // reordered, and it must match the readString in CREATOR.
        dest.writeString(name());
    }
}
