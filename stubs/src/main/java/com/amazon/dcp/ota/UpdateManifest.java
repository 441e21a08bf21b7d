// Stand-in for com.amazon.dcp.ota.UpdateManifest (the device's OTA client, absent here): a set of updates
// offered together, with an id.
package com.amazon.dcp.ota;

import java.util.Collections;
import java.util.List;

public class UpdateManifest {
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
    public String toString() {
        return "UpdateManifest{" + mId + ", " + mState + ", " + mUpdates + "}";
    }
}
