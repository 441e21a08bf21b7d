// Stand-in for com.amazon.dcp.ota.Update (the device's OTA client, absent here): one package of a manifest and
// its state.
package com.amazon.dcp.ota;

public class Update {
    private final String mPackageName;
    private final String mPackageVersionName;
    private final UpdateType mUpdateType;
    private final long mSizeBytes;
    private volatile UpdateState mState = UpdateState.Pending;

    public Update(String packageName, String packageVersionName, UpdateType updateType, long sizeBytes) {
        mPackageName = packageName;
        mPackageVersionName = packageVersionName;
        mUpdateType = updateType;
        mSizeBytes = sizeBytes;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getPackageVersionName() {
        return mPackageVersionName;
    }

    public UpdateType getUpdateType() {
        return mUpdateType;
    }

    public long getSizeBytes() {
        return mSizeBytes;
    }

    public UpdateState getState() {
        return mState;
    }

    void setState(UpdateState state) {
        mState = state;
    }

    @Override
    public String toString() {
        return mUpdateType + ":" + mPackageName + "@" + mPackageVersionName + "=" + mState;
    }
}
