/*
 * Carries a cluster id and a speaker volume through a Parcel, written and read as a string
 * followed by a double.
 */
package com.amazon.whad.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class ClusterAudioInfo implements Parcelable
{
    public String clusterId;
    public double speakerVolume;

    public static final Parcelable.Creator<ClusterAudioInfo> CREATOR = new Parcelable.Creator<ClusterAudioInfo>()
    {
        @Override
        public ClusterAudioInfo createFromParcel(Parcel parcel)
        {
            return new ClusterAudioInfo(parcel);
        }

        @Override
        public ClusterAudioInfo[] newArray(int size)
        {
            return new ClusterAudioInfo[size];
        }
    };

    /**
     * The order must match writeToParcel, with the string first and the double second. Any other
     * order would misread the bytes.
     */
    private ClusterAudioInfo(Parcel parcel)
    {
        clusterId = parcel.readString();
        speakerVolume = parcel.readDouble();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        parcel.writeString(clusterId);
        parcel.writeDouble(speakerVolume);
    }
}
