// Stand-in for com.amazon.dcp.ota.UpdateManifest (the device's OTA client, absent here): a set of updates
// offered together, with an id. Parcelable, so it can travel in an Intent to the updater app.
package com.amazon.dcp.ota;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UpdateManifest implements Parcelable {
    private final long mId;
    private final List<Update> mUpdates;
    private volatile UpdateState mState = UpdateState.Pending;
    private volatile int mDownloadProgress;

    public UpdateManifest(long id, List<Update> updates) {
        mId = id;
        mUpdates = Collections.unmodifiableList(updates);
    }

    public long getId() {
        return mId;
    }

    public List<Update> getUpdates() {
        return mUpdates;
    }

    public UpdateState getState() {
        return mState;
    }

    /** Download progress in percent. */
    public int getDownloadProgress() {
        return mDownloadProgress;
    }

    void setState(UpdateState state) {
        mState = state;
        for (Update u : mUpdates) {
            u.setState(state);
        }
    }

    void setDownloadProgress(int percent) {
        mDownloadProgress = percent;
    }

    boolean hasType(UpdateType... types) {
        for (Update u : mUpdates) {
            for (UpdateType t : types) {
                if (u.getUpdateType() == t) {
                    return true;
                }
            }
        }
        return false;
    }

    long totalSize() {
        long size = 0;
        for (Update u : mUpdates) {
            size += u.getSizeBytes();
        }
        return size;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeString(mState.name());
        dest.writeInt(mDownloadProgress);
        dest.writeInt(mUpdates.size());
        for (Update u : mUpdates) {
            dest.writeString(u.getPackageName());
            dest.writeString(u.getPackageVersionName());
            dest.writeString(u.getUpdateType().name());
            dest.writeLong(u.getSizeBytes());
            dest.writeString(u.getState().name());
        }
    }

    public static final Parcelable.Creator<UpdateManifest> CREATOR = new Parcelable.Creator<UpdateManifest>() {
        @Override
        public UpdateManifest createFromParcel(Parcel in) {
            long id = in.readLong();
            UpdateState state = UpdateState.valueOf(in.readString());
            int progress = in.readInt();
            int n = in.readInt();
            List<Update> updates = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                Update u = new Update(in.readString(), in.readString(), UpdateType.valueOf(in.readString()),
                        in.readLong());
                u.setState(UpdateState.valueOf(in.readString()));
                updates.add(u);
            }
            UpdateManifest m = new UpdateManifest(id, updates);
            m.mState = state;
            m.mDownloadProgress = progress;
            return m;
        }

        @Override
        public UpdateManifest[] newArray(int size) {
            return new UpdateManifest[size];
        }
    };

    @Override
    public String toString() {
        return "UpdateManifest{" + mId + ", " + mState + ", " + mUpdates + "}";
    }
}
