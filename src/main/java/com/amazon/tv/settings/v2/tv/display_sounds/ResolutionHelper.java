/*
 * Maps HDMI resolution enum values to local integer ids, and maps those ids to a string resource
 * and a preference key for display. getMappedResolutionId turns an enum into an id, and
 * mResolutionMap then looks up the label and key for that id. Six 16:9 progressive modes are
 * covered: 2160p, 1080p and 720p, each at 60 Hz and 50 Hz.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.util.Pair;

import com.amazon.android.service.hdmi.util.HDMIResolutionMap;
import com.amazon.android.service.hdmi.util.ResolutionInfoStruct;
import com.amazon.tv.settings.v2.R;

import java.util.HashMap;

public final class ResolutionHelper {

    /**
     * The keys are ids 102 to 107 from getMappedResolutionId, and each pair holds a title string
     * resource and a preference key.
     */
    public final HashMap<Integer, Pair<Integer, String>> mResolutionMap;
    public ResolutionInfoStruct mPreviousResolution;

    public ResolutionHelper() {
        mResolutionMap = new HashMap<>();
        mResolutionMap.put(106,
                new Pair<>(R.string.bueller_video_resolution_2160_60Hz, "resolution_2160p_60hz_key"));
        mResolutionMap.put(107,
                new Pair<>(R.string.bueller_video_resolution_2160_50Hz, "resolution_2160p_50hz_key"));
        mResolutionMap.put(102,
                new Pair<>(R.string.bueller_video_resolution_1080_60Hz, "resolution_1080p_60hz_key"));
        mResolutionMap.put(103,
                new Pair<>(R.string.bueller_video_resolution_1080_50Hz, "resolution_1080p_50hz_key"));
        mResolutionMap.put(104,
                new Pair<>(R.string.bueller_video_resolution_720_60Hz, "resolution_720p_60hz_key"));
        mResolutionMap.put(105,
                new Pair<>(R.string.bueller_video_resolution_720_50Hz, "resolution_720p_50hz_key"));
    }

    /**
     * For example, the 720p 60 Hz value returns 104, which maps to the 720p 60 Hz label and key.
     * Any other enum value returns 101, which has no entry in mResolutionMap, so a lookup for it
     * yields null.
     */
    public static int getMappedResolutionId(final HDMIResolutionMap.SupportedResolutionsEnum res) {
        switch (res) {
            case Height2160_Width3840_60Hz_Aspect16x9_Progressive:
                return 106;
            case Height2160_Width3840_50Hz_Aspect16x9_Progressive:
                return 107;
            case Height1080_Width1920_60Hz_Aspect16x9_Progressive:
                return 102;
            case Height1080_Width1920_50Hz_Aspect16x9_Progressive:
                return 103;
            case Height720_Width1280_60Hz_Aspect16x9_Progressive:
                return 104;
            case Height720_Width1280_50Hz_Aspect16x9_Progressive:
                return 105;
            default:
                return 101;
        }
    }

}
