// Stand-in for com.amazon.android.service.hdmi.util.ResolutionInfoStruct (the HDMI service's resolution
// record, absent here).
package com.amazon.android.service.hdmi.util;

public class ResolutionInfoStruct {
    private final int mResolutionId;

    public ResolutionInfoStruct(int resolutionId) {
        mResolutionId = resolutionId;
    }

    public int getResolutionId() {
        return mResolutionId;
    }

    @Override
    public String toString() {
        return "ResolutionInfoStruct{" + HDMIResolutionMap.giveResolutionEnum(mResolutionId) + "}";
    }
}
