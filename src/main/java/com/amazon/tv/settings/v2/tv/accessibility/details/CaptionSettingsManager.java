package com.amazon.tv.settings.v2.tv.accessibility.details;

import android.view.accessibility.CaptioningManager;

import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.LiveSettingManagerUtil;
import com.amazon.tv.sol.connector.SettingDef;
import com.amazon.tv.sol.connector.SettingItem;
import com.amazon.tv.sysappsinternal.ClosedCaptionSettings;
import com.google.common.collect.ImmutableMap;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Arrays;
import java.util.List;

import lombok.Generated;

public final class CaptionSettingsManager {
    public static final ImmutableMap COLOR_MAP;
    public static final ImmutableMap EDGE_TYPE_MAP;
    public static final ImmutableMap FONT_SCALE_MAP;
    public final CaptioningManager mCaptioningManager;
    public final CaptioningManager.CaptionStyle mCaptioningStyle;
    public final ClosedCaptionSettings mClosedCaptionSettings;

    static {
        FONT_SCALE_MAP = ImmutableMap.builder().put("VERY_SMALL", Float.valueOf(0.5f)).put("SMALL", Float.valueOf(0.75f)).put("NORMAL", Float.valueOf(1.0f)).put("LARGE", Float.valueOf(1.5f)).put("VERY_LARGE", Float.valueOf(2.0f)).build();
        COLOR_MAP = ImmutableMap.builder().put("WHITE", -1).put("BLACK", -16777216).put("RED", -65536).put("GREEN", -16711936).put("BLUE", -16776961).put("YELLOW", -256).put("MAGENTA", -65281).put("CYAN", -16711681).put("NONE", 0).put("TRANSPARENT", 0).build();
        EDGE_TYPE_MAP = ImmutableMap.builder().put("NONE", 0).put("UNIFORMLY_OUTLINED", 1).put("DROP_SHADOWED", 2).put("RAISED", 3).put("DEPRESSED", 4).build();
    }

    public CaptionSettingsManager(CaptioningManager captioningManager, ClosedCaptionSettings closedCaptionSettings) {
        this.mCaptioningManager = captioningManager;
        this.mClosedCaptionSettings = closedCaptionSettings;
        this.mCaptioningStyle = captioningManager.getUserStyle();
    }

    public static int applyOpacity(SettingItem colorItem, SettingItem opacityItem) {
        int colorValue = ((Integer) COLOR_MAP.get(colorItem.getCurrentValue())).intValue();
        int opacity = ((Integer) opacityItem.getCurrentValue()).intValue();
        if (colorValue == 0) {
            return colorValue;
        }
        int opacityIn255 = (opacity * 255) / 100;
        return (16777215 & colorValue) | (opacityIn255 << 24);
    }

    public static EnumerationData getEnumerationData(SettingDef key, String[] values, String[] names) {
        SettingItem item = LiveSettingManagerUtil.getSettingItem(key);
        if (item == null || item.getEnumerations() == null) {
            return new EnumerationData(values, names);
        }
        List<String> et = item.getEnumerations();
        String[] enumerationValues = new String[et.size()];
        String[] enumerationNames = new String[et.size()];
        for (int i = 0; i < et.size(); i++) {
            String value = et.get(i);
            int position = Arrays.asList(values).indexOf(value);
            enumerationValues[i] = value;
            String name = value;
            if (position >= 0) {
                name = names[position];
            }
            enumerationNames[i] = name;
        }
        return new EnumerationData(enumerationValues, enumerationNames);
    }

    public static final class EnumerationData {
        public final String[] values;
        public final String[] names;

        @SuppressFBWarnings(justification = "generated code")
        @Generated
        public EnumerationData(String[] values, String[] names) {
            this.values = values;
            this.names = names;
        }
    }
}
