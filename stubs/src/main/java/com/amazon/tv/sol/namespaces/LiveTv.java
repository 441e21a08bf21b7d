// Stand-in for com.amazon.tv.sol.namespaces.LiveTv (the live TV settings (SOL) connector, absent here): the live
// TV settings (audio description, audio type, HbbTV, background scan, languages).
package com.amazon.tv.sol.namespaces;

import com.amazon.tv.sol.connector.SettingDef;

public final class LiveTv {
    private LiveTv() {
    }

    public static final SettingDef<String> AUDIO_DESC_LEVEL = SettingDef.ofEnum("livetv.audio_desc_level",
            String.class, "OFF", "OFF", "LOW", "MEDIUM", "HIGH");
    public static final SettingDef<String> AUDIO_TYPE = SettingDef.ofEnum("livetv.audio_type", String.class,
            "NORMAL", "NORMAL", "AUDIO_DESC", "SPOKEN_SUBS", "AUDIO_DESC+SPOKEN_SUBS");
    public static final SettingDef<Boolean> BACKGROUND_CHANNEL_SCAN = SettingDef.ofEnum(
            "livetv.background_channel_scan", Boolean.class, Boolean.TRUE, Boolean.FALSE, Boolean.TRUE);
    public static final SettingDef<Boolean> HBBTV_ON_OFF =
            SettingDef.ofEnum("livetv.hbbtv_on_off", Boolean.class, Boolean.TRUE, Boolean.FALSE, Boolean.TRUE);
    public static final SettingDef<Boolean> HBBTV_DO_NOT_TRACK =
            SettingDef.ofEnum("livetv.hbbtv_do_not_track", Boolean.class, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE);
    public static final SettingDef<Boolean> HBBTV_THIRD_PARTY_COOKIES = SettingDef.ofEnum(
            "livetv.hbbtv_third_party_cookies", Boolean.class, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE);
    public static final SettingDef<String> PRIMARY_AUDIO_LANGUAGE = SettingDef.ofText("livetv.primary_audio_language", "");
    public static final SettingDef<String> SECONDARY_AUDIO_LANGUAGE =
            SettingDef.ofText("livetv.secondary_audio_language", "");
    public static final SettingDef<String> PRIMARY_SUBTITLE_LANGUAGE =
            SettingDef.ofText("livetv.primary_subtitle_language", "");
    public static final SettingDef<String> SECONDARY_SUBTITLE_LANGUAGE =
            SettingDef.ofText("livetv.secondary_subtitle_language", "");
}
