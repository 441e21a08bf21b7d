// Stand-in for com.amazon.tv.sysappsinternal.ClosedCaptionSettings (platform sysapps library, absent here):
// reads and writes the caption style in Settings.Secure under the keys CaptioningManager reads.
package com.amazon.tv.sysappsinternal;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

public class ClosedCaptionSettings {
    public static final String KEY_ENABLED = "accessibility_captioning_enabled";
    public static final String KEY_PRESET = "accessibility_captioning_preset";
    public static final String KEY_FOREGROUND_COLOR = "accessibility_captioning_foreground_color";
    public static final String KEY_BACKGROUND_COLOR = "accessibility_captioning_background_color";
    public static final String KEY_WINDOW_COLOR = "accessibility_captioning_window_color";
    public static final String KEY_EDGE_TYPE = "accessibility_captioning_edge_type";
    public static final String KEY_TYPEFACE = "accessibility_captioning_typeface";
    public static final String KEY_FONT_SCALE = "accessibility_captioning_font_scale";
    public static final String KEY_HIGH_TEXT_CONTRAST = "high_text_contrast_enabled";

    /** CaptioningManager's "custom" preset: the stored colours apply only with it. */
    private static final int PRESET_CUSTOM = -1;
    public static final int DEFAULT_TEXT_COLOR = 0xFFFFFFFF;
    public static final int DEFAULT_BACKGROUND_COLOR = 0xFF000000;
    public static final int DEFAULT_WINDOW_COLOR = 0x00000000;
    public static final int DEFAULT_EDGE_TYPE = 0;
    public static final String DEFAULT_TYPEFACE = "default";
    public static final float DEFAULT_FONT_SCALE = 1.0f;

    private final ContentResolver mResolver;

    public ClosedCaptionSettings(Context context) {
        mResolver = context.getContentResolver();
    }

    public boolean isEnabled() {
        return Settings.Secure.getInt(mResolver, KEY_ENABLED, 0) == 1;
    }

    public void enableClosedCaption(int enabled) {
        Settings.Secure.putInt(mResolver, KEY_ENABLED, enabled);
    }

    public int getCaptionTextColor() throws Settings.SettingNotFoundException {
        return Settings.Secure.getInt(mResolver, KEY_FOREGROUND_COLOR);
    }

    public void setCaptionTextColor(int color) {
        putColor(KEY_FOREGROUND_COLOR, color);
    }

    public void setCaptionTextColorToDefault() throws android.os.RemoteException {
        putColor(KEY_FOREGROUND_COLOR, DEFAULT_TEXT_COLOR);
    }

    /** Takes a colour whose alpha byte is the wanted opacity; the stored RGB stays. */
    public void setCaptionTextOpacity(int opacity) {
        putAlpha(KEY_FOREGROUND_COLOR, opacity, DEFAULT_TEXT_COLOR);
    }

    public int getCaptionBackgroundColor() throws Settings.SettingNotFoundException {
        return Settings.Secure.getInt(mResolver, KEY_BACKGROUND_COLOR);
    }

    public void setCaptionBackgroundColor(Integer color) {
        putColor(KEY_BACKGROUND_COLOR, color);
    }

    public void setCaptionBackgroundColorToDefault() throws android.os.RemoteException {
        putColor(KEY_BACKGROUND_COLOR, DEFAULT_BACKGROUND_COLOR);
    }

    public void setCaptionBackgroundOpacity(int opacity) {
        putAlpha(KEY_BACKGROUND_COLOR, opacity, DEFAULT_BACKGROUND_COLOR);
    }

    public int getCaptionWindowColor() throws Settings.SettingNotFoundException {
        return Settings.Secure.getInt(mResolver, KEY_WINDOW_COLOR);
    }

    public void setCaptionWindowColor(Integer color) {
        putColor(KEY_WINDOW_COLOR, color);
    }

    public void setCaptionWindowColorToDefault() throws android.os.RemoteException {
        putColor(KEY_WINDOW_COLOR, DEFAULT_WINDOW_COLOR);
    }

    public void setCaptionWindowOpacity(int opacity) {
        putAlpha(KEY_WINDOW_COLOR, opacity, DEFAULT_WINDOW_COLOR);
    }

    public Integer getCaptionTextEdgeStyle() {
        return Settings.Secure.getInt(mResolver, KEY_EDGE_TYPE, DEFAULT_EDGE_TYPE);
    }

    public void setCaptionTextEdgeStyle(Integer edgeType) {
        Settings.Secure.putInt(mResolver, KEY_EDGE_TYPE, edgeType == null ? DEFAULT_EDGE_TYPE : edgeType);
        Settings.Secure.putInt(mResolver, KEY_PRESET, PRESET_CUSTOM);
    }

    public String getCaptionTextFont() {
        String typeface = Settings.Secure.getString(mResolver, KEY_TYPEFACE);
        return typeface == null ? DEFAULT_TYPEFACE : typeface;
    }

    public void setCaptionTextFont(String typeface) {
        Settings.Secure.putString(mResolver, KEY_TYPEFACE, typeface);
        Settings.Secure.putInt(mResolver, KEY_PRESET, PRESET_CUSTOM);
    }

    public void setCaptionTextSize(Float scale) {
        Settings.Secure.putFloat(mResolver, KEY_FONT_SCALE, scale == null ? DEFAULT_FONT_SCALE : scale);
    }

    public boolean isHighContrastTextEnabled() {
        return Settings.Secure.getInt(mResolver, KEY_HIGH_TEXT_CONTRAST, 0) == 1;
    }

    public void enableHighTextContrast(Boolean enabled) {
        Settings.Secure.putInt(mResolver, KEY_HIGH_TEXT_CONTRAST, Boolean.TRUE.equals(enabled) ? 1 : 0);
    }

    /** Puts every caption style key back to its default. */
    public void resetClosedCaptioningSettings() {
        putColor(KEY_FOREGROUND_COLOR, DEFAULT_TEXT_COLOR);
        putColor(KEY_BACKGROUND_COLOR, DEFAULT_BACKGROUND_COLOR);
        putColor(KEY_WINDOW_COLOR, DEFAULT_WINDOW_COLOR);
        Settings.Secure.putInt(mResolver, KEY_EDGE_TYPE, DEFAULT_EDGE_TYPE);
        Settings.Secure.putString(mResolver, KEY_TYPEFACE, DEFAULT_TYPEFACE);
        Settings.Secure.putFloat(mResolver, KEY_FONT_SCALE, DEFAULT_FONT_SCALE);
    }

    private void putColor(String key, Integer color) {
        if (color == null) {
            return;
        }
        Settings.Secure.putInt(mResolver, key, color);
        Settings.Secure.putInt(mResolver, KEY_PRESET, PRESET_CUSTOM);
    }

    private void putAlpha(String key, int alphaColor, int def) {
        int current = Settings.Secure.getInt(mResolver, key, def);
        putColor(key, (alphaColor & 0xFF000000) | (current & 0x00FFFFFF));
    }
}
