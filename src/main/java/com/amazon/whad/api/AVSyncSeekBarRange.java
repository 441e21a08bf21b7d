/*
 * Carries four integer seek bar bounds across a Parcel. CREATOR rebuilds an instance through the
 * private Parcel constructor, which reads the ints in the same order that writeToParcel writes
 * them.
 */
package com.amazon.whad.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class AVSyncSeekBarRange implements Parcelable
{
    public int minDelayMs;
    public int maxDelayMs;
    public int defaultProgress;
    public int maxProgress;

    public static final Parcelable.Creator<AVSyncSeekBarRange> CREATOR = new Parcelable.Creator<AVSyncSeekBarRange>()
    {

        @Override
        public AVSyncSeekBarRange createFromParcel(Parcel parcel)
        {
            return new AVSyncSeekBarRange(parcel);
        }

        @Override
        public AVSyncSeekBarRange[] newArray(int size)
        {
            return new AVSyncSeekBarRange[size];
        }
    };

    /**
     * Reads the fields in the exact order writeToParcel writes them. Changing either order would
     * swap values between fields, for example minDelayMs and maxDelayMs.
     */
    private AVSyncSeekBarRange(Parcel parcel)
    {
        minDelayMs = parcel.readInt();
        maxDelayMs = parcel.readInt();
        defaultProgress = parcel.readInt();
        maxProgress = parcel.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeInt(minDelayMs);
        parcel.writeInt(maxDelayMs);
        parcel.writeInt(defaultProgress);
        parcel.writeInt(maxProgress);
    }

    @Override
    public int describeContents()
    {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    public String toString()
    {
        // Prints all four ints in one line in the same order they are parceled.
        return String.format(
                "minDelayMs: [%d], maxDelayMs: [%d], defaultProgress: [%d], maxProgress : [%d]",
                minDelayMs, maxDelayMs, defaultProgress, maxProgress
        );
    }
}
