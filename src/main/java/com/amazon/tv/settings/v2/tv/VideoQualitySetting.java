/*
 * Stores the chosen video quality as a global setting.
 */
package com.amazon.tv.settings.v2.tv;

import android.content.Context;
import android.provider.Settings;

import androidx.work.UnboxedEnumNames;

import com.amazon.tv.util.Utils;

public final class VideoQualitySetting {
    private static final String TAG = Utils.safeTag("VideoQualitySetting");
    public static final VideoQualitySetting sInstance = new VideoQualitySetting();

    private VideoQualitySetting() {
    }

    /**
     * Maps quality through getMValue before writing, so the stored integer is the mapped value;
     * returns putInt's success flag.
     */
    public static boolean set(final int quality, final Context context) {
        boolean success = Settings.Global.putInt(context.getContentResolver(),
                "com.amazon.tv.settings.VIDEO_QUALITY", UnboxedEnumNames.videoQualityValue(quality));
        return success;
    }
}
