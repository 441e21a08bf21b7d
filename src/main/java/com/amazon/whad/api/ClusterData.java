/*
 * Parcels a cluster's id, name, type and two role flags. The booleans are stored as the ints 1 or
 * 0 and are read back as true for any nonzero value.
 */
package com.amazon.whad.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class ClusterData implements Parcelable
{
    public String clusterId;
    public String clusterName;
    public boolean isAudioDistributionMaster;
    public boolean isSpeakerForCluster;
    public String clusterType;
    public int deviceCount;

    public static final Parcelable.Creator<ClusterData> CREATOR = new Parcelable.Creator<ClusterData>()
    {

        @Override public ClusterData createFromParcel(Parcel parcel)
        {
            return new ClusterData(parcel);
        }

        @Override public ClusterData[] newArray(int i)
        {
            return new ClusterData[i];
        }
    };

    /**
     * Reads in the same order as writeToParcel: id, name, master flag, speaker flag, type.
     */
    private ClusterData(Parcel parcel)
    {
        clusterId = parcel.readString();
        clusterName = parcel.readString();
        // Decodes the int as a boolean, so 1 gives true and 0 gives false.
        isAudioDistributionMaster = parcel.readInt() != 0;
        isSpeakerForCluster = parcel.readInt() != 0;
        clusterType = parcel.readString();
    }

    @Override public int describeContents()
    {
        return 0;
    }

    @Override public void writeToParcel(Parcel parcel, int i)
    {
        parcel.writeString(clusterId);
        parcel.writeString(clusterName);
        parcel.writeInt(isAudioDistributionMaster ? 1 : 0);
        parcel.writeInt(isSpeakerForCluster ? 1 : 0);
        parcel.writeString(clusterType);
    }

    @Override public String toString()
    {
        // Prints a fixed REDACTED marker in place of clusterName, so the name does not reach logs
        // through toString.
        return String.format("ClusterId: [%s], ClusterName: [REDACTED], master: [%b], speakerForCluster: [%b], clusterType: [%s], deviceCount: [%d];",
                clusterId, isAudioDistributionMaster, isSpeakerForCluster, clusterType, deviceCount);
    }
}
