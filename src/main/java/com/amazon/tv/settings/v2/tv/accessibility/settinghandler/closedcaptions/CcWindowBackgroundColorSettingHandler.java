/*
 * Maps the closed-caption window background color between color names and ARGB integers, and reads
 * or writes it through one of two stores. When LiveSettingManagerUtil returns a SettingItem, the
 * name goes to that item directly. Otherwise the legacy ClosedCaptionSettings store is used:
 * writes keep the alpha byte of the stored window color and replace only the RGB. Every async
 * update is also cached into the profile unless it comes from a profile switch, and backed up
 * unless it comes from easy upgrade. Only getSetting and updateSettingAsync are supported; the
 * other handler methods throw UnsupportedOperationException.
 */
package com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions;

import android.content.Context;
import android.os.RemoteException;
import android.provider.Settings;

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

import java.util.Map;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;

/**
 * SettingHandler for closed caption window background color setting
 */
public final class CcWindowBackgroundColorSettingHandler implements SettingHandler<String> {

    public static final String TAG = Utils.getSafeTag(CcWindowBackgroundColorSettingHandler.class.getSimpleName());

    /**
     * Bidirectional name-to-ARGB table; its inverse turns stored integers back into names. Each
     * value must stay unique, because Guava's HashBiMap rejects a put whose value is already
     * mapped to another key.
     */
    public static final HashBiMap<String, Integer> CAPTION_WIN_COLOR_SOL_FOS_MAP =
            HashBiMap.create();

    static {
        CAPTION_WIN_COLOR_SOL_FOS_MAP.put("WHITE", 0xFFFFFFFF);
        CAPTION_WIN_COLOR_SOL_FOS_MAP.put("BLACK", 0xFF000000);
        CAPTION_WIN_COLOR_SOL_FOS_MAP.put("RED", 0xFFFF0000);
        CAPTION_WIN_COLOR_SOL_FOS_MAP.put("GREEN", 0xFF00FF00);
        CAPTION_WIN_COLOR_SOL_FOS_MAP.put("BLUE", 0xFF0000FF);
        CAPTION_WIN_COLOR_SOL_FOS_MAP.put("YELLOW", 0xFFFFFF00);
        CAPTION_WIN_COLOR_SOL_FOS_MAP.put("MAGENTA", 0xFFFF00FF);
        CAPTION_WIN_COLOR_SOL_FOS_MAP.put("CYAN", 0xFF00FFFF);
        // NONE is fully transparent zero, which getWindowBackgroundColor returns unchanged instead
        // of merging it with an alpha.
        CAPTION_WIN_COLOR_SOL_FOS_MAP.put("NONE", 0x00000000);
    }

    public final ClosedCaptionSettings mClosedCaptionSettings;

    public CcWindowBackgroundColorSettingHandler() {
        // Built once per handler from the application context, so SettingsApplication.sInstance
        // must already be set when the handler is constructed.
        mClosedCaptionSettings = FireTvSysappsLibFactory.getInstance("defaultImpl")
                .createClosedCaptionSettings(SettingsApplication.sInstance
                        .getApplicationContext());
    }

    /**
     * Merges the alpha of the stored window color with the RGB of the requested color. For
     * example, with a stored value of 0x80FFFFFF and RED requested (0xFFFF0000), the alpha is
     * 0x80000000, the RGB is 0x00FF0000, and the result is 0x80FF0000.
     */
    private Integer getWindowBackgroundColor(@NonNull Integer value) {
        if (value == 0) {
            return 0;
        }

        // Full alpha is used when no color is stored, when the stored color is zero, or when the
        // setting is missing.
        int currentWinVal = 0xFF000000;

        try {
            // Keep the alpha of the currently stored window color.
            final int captionWindowColor = mClosedCaptionSettings.getCaptionWindowColor();
            if (captionWindowColor != 0) {
                currentWinVal = 0xFF000000 & captionWindowColor;
            }
        } catch (Settings.SettingNotFoundException ignored) {
        }

        int color = value & 0x00FFFFFF;
        return (currentWinVal | color);
    }

    /**
     * Parses a cached background color value. Older cached values are stored as integers and are
     * mapped back to their color name; other values are returned unchanged.
     *
     * @param cachedVal cached value. Could be integer or string which one we need to parse.
     * @return The string value after parsing.
     */
    public static String parseCachedVal(String cachedVal) {
        // Only digit-only strings count as old integer values; any other string, including a color
        // name, is returned as given. A number is made fully opaque as getSetting does, so "0"
        // becomes "NONE" and "16711680" "RED", a number with no entry becomes null, and a digit
        // string too large for an int makes parseInt throw.
        SLog.i(TAG, "Parsing cached caption win background color value: " + cachedVal);
        if (StringUtils.isNumeric(cachedVal)) {
            SLog.i(TAG, "Parse the old cached value: " + cachedVal);
            final int color = Integer.parseInt(cachedVal);
            cachedVal = CAPTION_WIN_COLOR_SOL_FOS_MAP.inverse().get(color != 0 ? color | 0xFF000000 : color);
        }
        return cachedVal;
    }

    @Override
    public void getSettingAsync(@NonNull Context context, @NonNull GetSettingCallback callback) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation.");
    }

    @Override
    public String getSetting(@NonNull Context context) {
        SettingItem setting = LiveSettingManagerUtil.getSettingItem(Accessibility.CAPTIONS_WIN_BACKGROUND_COLOR);
        Map<Integer, String> inverseMap = CAPTION_WIN_COLOR_SOL_FOS_MAP.inverse();

        // A live item's current value is returned as-is and cast to String, without checking it
        // against the table.
        if(setting != null) {
            return (String) setting.getCurrentValue();
        } else {
            try {
                // The alpha is forced to full before the reverse lookup, so 0x80FF0000 resolves to
                // RED, zero resolves to NONE, and an RGB value not in the table yields null.
                final int captionWindowColor = mClosedCaptionSettings.getCaptionWindowColor();
                // Non-transparent colors are looked up with full alpha.
                return inverseMap.getOrDefault(captionWindowColor != 0 ?
                        captionWindowColor | 0xFF000000 : captionWindowColor, null);
            } catch (Settings.SettingNotFoundException ignored) {
                // A missing legacy setting is reported as null rather than as an error.
                return null;
            }
        }
    }

    @Override
    public boolean updateSetting(@NonNull Context context, String value,
            @NonNull final UpdateMode updateMode, Integer numRetry) {
        throw new UnsupportedOperationException(
                "Handler doesn't support synchronous update operation.");
    }

    @Override
    public void updateSettingAsync(
            @NonNull final Context context,
            final String value,
            @NonNull final UpdateMode updateMode,
            final UpdateSettingCallback callback) {

        String keyStr = SettingKey.CLOSED_CAPTIONS_WINDOW_BACKGROUND_COLOR.toString();
        SLog.i(TAG, "Update " + keyStr + " to " + value);

        SettingItem setting = LiveSettingManagerUtil.getSettingItem(Accessibility.CAPTIONS_WIN_BACKGROUND_COLOR);

        if(setting != null) {
            // The outcome arrives later through the callback, and only Response.DONE counts as
            // success. The profile caching and backup below run right away, without waiting for
            // that response.
            setting.setCurrentValue(value, new RequestCallback() {
                @Override
                public void onResult(Response response) {
                    if (Response.DONE.equals(response)) {
                        if (callback != null) {
                            callback.onUpdateSuccess();
                        }
                    } else if (callback != null) {
                        callback.onUpdateFailed();
                    }
                }
            });
        } else {
            // Legacy API
            if (value == null || value.isEmpty()) {
                try {
                    mClosedCaptionSettings.setCaptionWindowColorToDefault();
                } catch (RemoteException e) {
                    SLog.e(TAG, "Remote Exception occurred while updating text color setting. ", e);
                    if (callback != null) {
                        callback.onUpdateFailed();
                        return;
                    }
                }
            } else if (!CAPTION_WIN_COLOR_SOL_FOS_MAP.containsKey(value)) {
                // Names not in the table are rejected instead of being stored as a guessed color.
                SLog.e(TAG, "Unable to set unknown color: " + value);
                if (callback != null) {
                    callback.onUpdateFailed();
                    return;
                }
            } else {
                // The name is turned into its ARGB value, which keeps the current opacity while
                // the color changes.
                mClosedCaptionSettings.setCaptionWindowColor(
                        getWindowBackgroundColor(CAPTION_WIN_COLOR_SOL_FOS_MAP.get(value)));
            }

            if (callback != null) {
                callback.onUpdateSuccess();
            }
        }

        // Null is replaced by a sentinel string, so the profile cache and the backup always
        // receive a non-null value.
        final String finalValue = (value == null ? "setting_value_null" : value);
        // Try to cache setting into profile.
        if (updateMode != UpdateMode.PROFILE_SWITCH) {
            // The profile write runs on the shared executor, off the calling thread. It is skipped
            // during a profile switch, when the value is being applied from the profile itself.
            SettingHandlerThreadFactory.EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    ProfileSettingHelper.insertProfileSetting(
                            SettingKey.CLOSED_CAPTIONS_WINDOW_BACKGROUND_COLOR.name(), finalValue);
                }
            });
        }

        // Skip the backup when the update comes from easy upgrade.
        if (updateMode != UpdateMode.EASYUPGRADE) {
            // The backup is stored under this fixed name together with the setting key.
            EUBackupSettingsHelper.backupSetting("setting_cc_window_background_color",
                    finalValue,
                    SettingKey.CLOSED_CAPTIONS_WINDOW_BACKGROUND_COLOR);
        }
    }
}
