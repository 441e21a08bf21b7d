/*
 * Integer codes for subtitle mode, audio type, subtitle display and mixing level; the mixing
 * levels run from -15 for off through -7 and 0 up to 7 for high.
 */
package com.amazon.tv.settings.v2;

public final class Constants {
    public static final Integer MEDIATEK_SUBTITLE_OFF = 0;
    public static final Integer MEDIATEK_SUBTITLE_BASIC = 1;
    public static final Integer MEDIATEK_AUDIO_TYPE_NORMAL = 0;
    public static final Integer MEDIATEK_AUDIO_TYPE_AUDIO_DESCRIPTION = 1;
    public static final Integer MEDIATEK_SUBTITLE_DISPLAY_OFF = 0;
    public static final Integer MEDIATEK_SUBTITLE_DISPLAY_ON = 1;
    public static final Integer MEDIATEK_MIXING_LEVEL_OFF = -15;
    public static final Integer MEDIATEK_MIXING_LEVEL_LOW = -7;
    public static final Integer MEDIATEK_MIXING_LEVEL_MEDIUM = 0;
    public static final Integer MEDIATEK_MIXING_LEVEL_HIGH = 7;
}
