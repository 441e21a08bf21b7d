// Stand-in for com.amazon.android.service.hdmi.util.HDMIResolutionMap (the HDMI service's resolution table,
// absent here): the output resolutions with their resolution ids (as the service reports them) and the
// trigger ids that ask the service to apply them.
package com.amazon.android.service.hdmi.util;

public final class HDMIResolutionMap {
    private HDMIResolutionMap() {
    }

    public enum SupportedResolutionsEnum {
        Resolution_Auto(0, 720, 1280, 60),
        Height720_Width1280_50Hz_Aspect16x9_Progressive(1, 720, 1280, 50),
        Height720_Width1280_60Hz_Aspect16x9_Progressive(2, 720, 1280, 60),
        Height1080_Width1920_50Hz_Aspect16x9_Progressive(3, 1080, 1920, 50),
        Height1080_Width1920_60Hz_Aspect16x9_Progressive(4, 1080, 1920, 60),
        Height2160_Width3840_50Hz_Aspect16x9_Progressive(5, 2160, 3840, 50),
        Height2160_Width3840_60Hz_Aspect16x9_Progressive(6, 2160, 3840, 60);

        public final int mResolutionId;
        public final int mHeight;
        public final int mWidth;
        public final int mRefreshRate;

        SupportedResolutionsEnum(int resolutionId, int height, int width, int refreshRate) {
            mResolutionId = resolutionId;
            mHeight = height;
            mWidth = width;
            mRefreshRate = refreshRate;
        }
    }

    /** Trigger ids are the resolution ids offset by this base. */
    public static final int TRIGGER_ID_BASE = 1000;

    /** The resolution with the given id; Resolution_Auto for an unknown id. */
    public static SupportedResolutionsEnum giveResolutionEnum(int resolutionId) {
        for (SupportedResolutionsEnum r : SupportedResolutionsEnum.values()) {
            if (r.mResolutionId == resolutionId) {
                return r;
            }
        }
        return SupportedResolutionsEnum.Resolution_Auto;
    }

    public static int giveTriggerIdForSupportedResolution(SupportedResolutionsEnum resolution) {
        return TRIGGER_ID_BASE + (resolution == null ? 0 : resolution.mResolutionId);
    }

    /** The resolution a trigger id applies, or null for an id that is no trigger. */
    public static SupportedResolutionsEnum giveResolutionForTriggerId(int triggerId) {
        for (SupportedResolutionsEnum r : SupportedResolutionsEnum.values()) {
            if (TRIGGER_ID_BASE + r.mResolutionId == triggerId) {
                return r;
            }
        }
        return null;
    }
}
