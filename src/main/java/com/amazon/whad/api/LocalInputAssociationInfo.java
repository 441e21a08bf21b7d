/*
 * Holds three strings (association id, cluster id and source component) and lets them cross
 * processes as a Parcelable. writeToParcel writes the fields, and CREATOR rebuilds an instance
 * through the private Parcel constructor, which reads them back.
 */
package com.amazon.whad.api;

import android.os.Parcel;
import android.os.Parcelable;

public final class LocalInputAssociationInfo
    implements Parcelable
{
    public static final Parcelable.Creator<LocalInputAssociationInfo> CREATOR
        = new Parcelable.Creator<LocalInputAssociationInfo>()
    {
        @Override
        public final LocalInputAssociationInfo createFromParcel(final Parcel p)
        {
            return new LocalInputAssociationInfo(p);
        }

        @Override
        public final LocalInputAssociationInfo[] newArray(final int size)
        {
            return new LocalInputAssociationInfo[size];
        }
    };

    /**
     * Reads in the exact order writeToParcel writes, so changing one order without the other puts
     * the strings in the wrong fields.
     */
    private LocalInputAssociationInfo(final Parcel p)
    {
        this.associationId = p.readString();
        this.clusterId = p.readString();
        this.sourceComponent = p.readString();
    }

    @Override
    public final int describeContents()
    {
        //having no custom objects allows us to return 0
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(this.associationId);
        dest.writeString(this.clusterId);
        dest.writeString(this.sourceComponent);
    }

    @Override
    public final String toString()
    {
        return String.format(
            "AssociationId: [%s]; ClusterId: [%s]; SourceComponent: [%s];",
            this.associationId,
            this.clusterId,
            this.sourceComponent);
    }

    /**
     * These public fields can be changed after unparceling, and each may be null because
     * writeString and readString carry null through.
     */
    public String associationId;
    public String clusterId;
    public String sourceComponent;
}
