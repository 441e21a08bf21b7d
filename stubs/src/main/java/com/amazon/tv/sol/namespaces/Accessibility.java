// Stand-in for com.amazon.tv.sol.namespaces.Accessibility (the live TV settings (SOL) connector, absent here):
// the caption settings of live TV.
package com.amazon.tv.sol.namespaces;

import com.amazon.tv.sol.connector.SettingDef;

public final class Accessibility {
    private Accessibility() {
    }

    private static final String[] COLORS = {"WHITE", "BLACK", "RED", "GREEN", "BLUE", "YELLOW", "MAGENTA", "CYAN"};
    private static final String[] COLORS_OR_NONE =
            {"WHITE", "BLACK", "RED", "GREEN", "BLUE", "YELLOW", "MAGENTA", "CYAN", "NONE"};

    public static final SettingDef<Boolean> CAPTIONS_ON_OFF =
            SettingDef.ofEnum("accessibility.captions_on_off", Boolean.class, Boolean.FALSE, Boolean.FALSE, Boolean.TRUE);
    public static final SettingDef<String> CAPTIONS_TEXT_SIZE = SettingDef.ofEnum("accessibility.captions_text_size",
            String.class, "NORMAL", "VERY_SMALL", "SMALL", "NORMAL", "LARGE", "VERY_LARGE");
    public static final SettingDef<String> CAPTIONS_TEXT_COLOR =
            SettingDef.ofEnum("accessibility.captions_text_color", String.class, "WHITE", COLORS);
    public static final SettingDef<String> CAPTIONS_BACKGROUND_COLOR =
            SettingDef.ofEnum("accessibility.captions_background_color", String.class, "BLACK", COLORS_OR_NONE);
    public static final SettingDef<String> CAPTIONS_WIN_BACKGROUND_COLOR =
            SettingDef.ofEnum("accessibility.captions_win_background_color", String.class, "NONE", COLORS_OR_NONE);
    public static final SettingDef<Integer> CAPTIONS_TEXT_OPACITY =
            SettingDef.ofSlider("accessibility.captions_text_opacity", 100, 0, 100, 25);
    public static final SettingDef<Integer> CAPTIONS_BACKGROUND_OPACITY =
            SettingDef.ofSlider("accessibility.captions_background_opacity", 100, 0, 100, 25);
    public static final SettingDef<Integer> CAPTIONS_WIN_BACKGROUND_OPACITY =
            SettingDef.ofSlider("accessibility.captions_win_background_opacity", 0, 0, 100, 25);
    public static final SettingDef<String> CAPTIONS_TEXT_FONT = SettingDef.ofEnum("accessibility.captions_text_font",
            String.class, "", "", "MotoyaLMaru", "Dancing Script", "Droid Sans Mono", "Source Code Pro",
            "Amazon Ember", "Bookerly", "Bookerly with code to transform text into caps");
    public static final SettingDef<String> CAPTIONS_EDGE_TYPE = SettingDef.ofEnum("accessibility.captions_edge_type",
            String.class, "NONE", "NONE", "UNIFORMLY_OUTLINED", "DROP_SHADOWED", "RAISED", "DEPRESSED");
}
