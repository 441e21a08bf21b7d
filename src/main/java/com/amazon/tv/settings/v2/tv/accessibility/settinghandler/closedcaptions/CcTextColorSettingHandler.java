/*
 * Reads and writes the closed-caption text color as a name such as "RED". It uses a live setting
 * item when LiveSettingManagerUtil provides one, and otherwise the ClosedCaptionSettings store,
 * which holds an int color. A two-way map turns names into Color values for legacy writes, and
 * turns colors back into names for legacy reads and cached numeric strings. Legacy writes keep the
 * alpha of the stored text color and replace only the RGB. Every update is also recorded for
 * profiles and backup, except where the update mode skips it.
 */
package com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions;

import android.content.Context;
import android.graphics.Color;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.easyupgrade.EUBackupSettingsHelper;
import com.amazon.tv.settings.v2.profiles.ProfileSettingHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerThreadFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.LiveSettingManagerUtil;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sol.connector.RequestCallback;
import com.amazon.tv.sol.connector.Response;
import com.amazon.tv.sol.connector.SettingItem;
import com.amazon.tv.sol.namespaces.Accessibility;
import com.amazon.tv.sysappsinternal.ClosedCaptionSettings;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.google.common.collect.HashBiMap;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;

public final class CcTextColorSettingHandler implements SettingHandler<String> {

    public static final String TAG = Utils.getSafeTag("CcTextColorSettingHandler");

    // Maps SOL caption text color names to their color values.
    public final static HashBiMap<String, Integer> CAPTION_TEXT_COLOR_SOL_FOS_MAP = HashBiMap.create();

    static {
        // The static block fills the map once at class load; HashBiMap rejects a second key for a
        // value already present, so each color must be distinct, and inverse() gives the
        // color-to-name lookup used by reads.
        CAPTION_TEXT_COLOR_SOL_FOS_MAP.put("WHITE", Color.WHITE);
        CAPTION_TEXT_COLOR_SOL_FOS_MAP.put("BLACK", Color.BLACK);
        CAPTION_TEXT_COLOR_SOL_FOS_MAP.put("RED", Color.RED);
        CAPTION_TEXT_COLOR_SOL_FOS_MAP.put("GREEN", Color.GREEN);
        CAPTION_TEXT_COLOR_SOL_FOS_MAP.put("BLUE", Color.BLUE);
        CAPTION_TEXT_COLOR_SOL_FOS_MAP.put("YELLOW", Color.YELLOW);
        CAPTION_TEXT_COLOR_SOL_FOS_MAP.put("MAGENTA", Color.MAGENTA);
        CAPTION_TEXT_COLOR_SOL_FOS_MAP.put("CYAN", Color.CYAN);
    }

    public final ClosedCaptionSettings mClosedCaptionSettings;

    public CcTextColorSettingHandler() {
        mClosedCaptionSettings = FireTvSysappsLibFactory
                .getInstance("defaultImpl").createClosedCaptionSettings(
                        SettingsApplication.sInstance.getApplicationContext());
    }

    /// Combines the RGB part of the given color with the opacity of the current text color.
    /// A transparent value stays transparent.
    private Integer getTextColor(@NonNull Integer value) {
        final int resultantColor;
        if (value.intValue() == Color.TRANSPARENT) {
            resultantColor = Color.TRANSPARENT;
        } else {
            resultantColor = 0xffffff & value;
            /// If the legacy API is not able to find the original value. Then,
            /// assume that the text color was fully opaque.
            int exitingTextColor = 0xff000000;

            try {
                exitingTextColor = mClosedCaptionSettings.getCaptionTextColor();
                exitingTextColor = (~0xffffff) & exitingTextColor;
            } catch (Settings.SettingNotFoundException e) {
                // Keep the default opacity.
            }

            // For example RED (0xFFFF0000) with a stored text color 0x80FFFFFF gives 0x80FF0000;
            // with nothing stored the default alpha gives 0xFFFF0000.
            return exitingTextColor | resultantColor;
        }

        return resultantColor;
    }

    /**
     * A digit-only string is parsed as an int color, made fully opaque as getSetting does (zero
     * stays zero), and looked up in the inverse map, giving null when no name matches; any other
     * string, including null or empty, is returned unchanged. StringUtils.isNumeric accepts no
     * minus sign, and digits beyond int range make parseInt throw NumberFormatException.
     */
    public static String parseCachedVal(String cachedValue) {
        Log.i(TAG, "Parsing cached caption text color value: " + cachedValue);
        if (StringUtils.isNumeric(cachedValue)) {
            Log.i(TAG, "Parse the old cached value: " + cachedValue);
            int color = Integer.parseInt(cachedValue);
            cachedValue = CAPTION_TEXT_COLOR_SOL_FOS_MAP.inverse()
                    .get((color == 0) ? color : 0xff000000 | color);
        }
        return cachedValue;
    }

    @Override
    public void getSettingAsync(@NonNull Context context, @NonNull GetSettingCallback callback) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation.");
    }

    @Override
    public String getSetting(@NonNull Context context) {
        SettingItem item = LiveSettingManagerUtil.getSettingItem(Accessibility.CAPTIONS_TEXT_COLOR);
        if (item != null) {
            // The live item already holds the name string, so it is returned without conversion.
            return (String) item.getCurrentValue();
        } else {
            final int fosColor;
            try {
                fosColor = mClosedCaptionSettings.getCaptionTextColor();
            } catch (Settings.SettingNotFoundException e) {
                // A missing legacy value reads as null, the same result as an unmapped color
                // below.
                return null;
            }

            /// Make the stored color fully opaque. A value of zero is kept as is and
            /// is not treated as black.
            final int colorWithOpacity = (fosColor == 0) ? fosColor : 0xff000000
                    | fosColor;
            // For example a stored 0x00FF0000 becomes 0xFFFF0000 and reads as "RED"; a color not
            // in the map, zero included, gives null.
            String res = CAPTION_TEXT_COLOR_SOL_FOS_MAP.inverse().getOrDefault(colorWithOpacity, null);
            return res;
        }
    }

    @Override
    public boolean updateSetting(@NonNull Context context, String settingValue,
            @NonNull UpdateMode updateMode, Integer timeout) {
        throw new UnsupportedOperationException("Handler doesn't support synchronous update operation.");
    }


    @Override
    public void updateSettingAsync(@NonNull final Context context, final String settingValue,
            @NonNull final UpdateMode updateMode, final UpdateSettingCallback callback) {
        final String logMsg = "Update " + SettingKey.CLOSED_CAPTIONS_TEXT_COLOR.toString()
                + " to " + settingValue;
        SLog.i(TAG, logMsg);
        SettingItem liveTextColorSetting = LiveSettingManagerUtil
                .getSettingItem(Accessibility.CAPTIONS_TEXT_COLOR);
        if (liveTextColorSetting != null) {
            // The name is passed through unchanged, and the outcome arrives later, with DONE
            // meaning success.
            liveTextColorSetting.setCurrentValue(settingValue, new RequestCallback() {
                @Override
                public void onResult(Response res) {
                    if (Response.DONE.equals(res)) {
                        if (callback != null) {
                            callback.onUpdateSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onUpdateFailed();
                        }
                    }
                }
            });
        } else {
            // Legacy path: a null or empty value resets the text color to its default, a known
            // name is converted by getTextColor, and any other name fails.
            if (settingValue == null || settingValue.isEmpty()) {
                try {
                    mClosedCaptionSettings.setCaptionTextColorToDefault();
                } catch (RemoteException e) {
                    SLog.e(TAG, "Remote Exception occured while updating text color setting. ", e);
                    // Here and in the unknown-name branch the return sits inside the null check,
                    // so with a null callback the method carries on and still records the value
                    // for profile and backup.
                    if (null != callback) {
                        callback.onUpdateFailed();
                        return;
                    }
                }
            } else if (CAPTION_TEXT_COLOR_SOL_FOS_MAP.containsKey(settingValue)) {
                final int fosColorFormat = getTextColor(CAPTION_TEXT_COLOR_SOL_FOS_MAP.get(settingValue));
                mClosedCaptionSettings.setCaptionTextColor(fosColorFormat);
            } else {
                SLog.e(TAG,
                        "Unable to set unknown color: " + settingValue);
                if (null != callback) {
                    callback.onUpdateFailed();
                    /// Return since we didn't change the setting value.
                    return;
                }
            }

            // Legacy writes finish synchronously, so success is reported here once the store call
            // returns.
            if (null != callback) {
                callback.onUpdateSuccess();
            }
        }

        // Null becomes a fixed marker string because the profile and backup helpers take a string;
        // an empty value stays empty.
        final String value = (settingValue == null) ? "setting_value_null" : settingValue;

        // This runs after either path without waiting for a live result; a profile switch skips
        // the profile write and an easy-upgrade update skips the backup.
        if (updateMode != UpdateMode.PROFILE_SWITCH) {
            SettingHandlerThreadFactory.EXECUTOR.execute((new Runnable() {

                @Override
                public void run() {
                    ProfileSettingHelper.insertProfileSetting(SettingKey.CLOSED_CAPTIONS_TEXT_COLOR.name(),
                            value);
                }
            }));
        }

        if (updateMode != UpdateMode.EASYUPGRADE) {
            EUBackupSettingsHelper.backupSetting("setting_cc_text_color", value,
                    SettingKey.CLOSED_CAPTIONS_TEXT_COLOR);
        }

    }

}
