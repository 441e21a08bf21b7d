/*
 * Reads and writes the caption text background color as a name such as "RED" or "NONE". When a
 * live SOL item exists, values pass straight through it and its reply drives UpdateResultCallback.
 * Otherwise the legacy ClosedCaptionSettings store is used, and names are converted to and from
 * packed ARGB ints through the bimap. After any update the value is queued for the profile table
 * through ProfileInsertTask, except on a profile switch, and backed up for EasyUpgrade, except
 * when EasyUpgrade made the update. parseCachedVal turns older numeric cached values back into
 * names.
 */
package com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions;

import android.content.Context;
import android.graphics.Color;
import android.os.RemoteException;
import android.provider.Settings;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.easyupgrade.EUBackupSettingsHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerThreadFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.LiveSettingManagerUtil;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sol.connector.RequestCallback;
import com.amazon.tv.sol.connector.SettingItem;
import com.amazon.tv.sol.namespaces.Accessibility;
import com.amazon.tv.sysappsinternal.ClosedCaptionSettings;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;
import com.google.common.collect.HashBiMap;

import java.util.Map;

import lombok.NonNull;

import org.apache.commons.lang3.StringUtils;

/**
 * Logic to get and update "Background Color" option for closed captions.
 */
public final class CcTextBackgroundColorSettingHandler implements SettingHandler<String> {

    public static final String TAG = Utils.getSafeTag("CcTextBackgroundColorSettingHandler");

    /**
     * Map for caption background color options.
     */
    public static final HashBiMap<String, Integer> CAPTION_BACKGROUND_COLOR_SOL_FOS_MAP = HashBiMap.create();

    static {
        // A HashBiMap needs unique values as well as unique keys, so adding a name for a color int
        // already present would throw; inverse() relies on this to map ints back to names.
        CAPTION_BACKGROUND_COLOR_SOL_FOS_MAP.put("WHITE", Color.WHITE);
        CAPTION_BACKGROUND_COLOR_SOL_FOS_MAP.put("BLACK", Color.BLACK);
        CAPTION_BACKGROUND_COLOR_SOL_FOS_MAP.put("RED", Color.RED);
        CAPTION_BACKGROUND_COLOR_SOL_FOS_MAP.put("GREEN", Color.GREEN);
        CAPTION_BACKGROUND_COLOR_SOL_FOS_MAP.put("BLUE", Color.BLUE);
        CAPTION_BACKGROUND_COLOR_SOL_FOS_MAP.put("YELLOW", Color.YELLOW);
        CAPTION_BACKGROUND_COLOR_SOL_FOS_MAP.put("MAGENTA", Color.MAGENTA);
        CAPTION_BACKGROUND_COLOR_SOL_FOS_MAP.put("CYAN", Color.CYAN);
        // NONE maps to Color.TRANSPARENT, which is 0 and the only entry with zero alpha.
        CAPTION_BACKGROUND_COLOR_SOL_FOS_MAP.put("NONE", Color.TRANSPARENT);
    }

    /**
     * Instance for legacy API
     */
    public final ClosedCaptionSettings mClosedCaptionSettings;

    /**
     * This is for legacy API only, since the old setting is using int not String.
     * Keeps the alpha of the current background color if one is set.
     */
    private Integer getTextBackgroundColor(@NonNull final Integer value) {
        // Combines the RGB of the chosen color with the alpha of the color stored now, so a change
        // of color keeps the current opacity.
        int alpha;
        int textBackgroundColorValue = value;
        // Transparent stays 0, because alpha 0 ORed onto 0 gives 0.
        if (textBackgroundColorValue == Color.TRANSPARENT) {
            alpha = 0;
        } else {
            // Example: RED 0xFFFF0000 masked gives 0x00FF0000; if the stored color is 0x80000000,
            // the alpha becomes 0x80000000 and the result is 0x80FF0000.
            textBackgroundColorValue &= 0x00ffffff;
            alpha = 0xff000000;
            try {
                final int bgColor = mClosedCaptionSettings.getCaptionBackgroundColor();
                // A stored 0 (transparent) keeps the full 0xff000000 alpha, so switching from NONE
                // to RED gives 0xFFFF0000.
                if (bgColor != 0x0) {
                    alpha = bgColor & 0xff000000;
                }
            } catch (Settings.SettingNotFoundException e) {
                // Keep the opaque alpha
            }
        }
        textBackgroundColorValue |= alpha;
        return textBackgroundColorValue;
    }

    /**
     * Convert the cached value into the color name, mapping old numeric values.
     */
    public static String parseCachedVal(String value) {
        final String infoLogMessage = "Parsing cached caption text background value: " + value;
        SLog.i(TAG, infoLogMessage);
        // isNumeric accepts only digit strings, so "0" is converted to "NONE", while negative ints
        // such as BLACK's packed value, and names like "RED", pass through unchanged.
        if (StringUtils.isNumeric(value)) {
            // Try to parse the old cached value
            SLog.i(TAG, "Parse the old cached value: " + value);
            // Made fully opaque as getSetting does, so "16711680" gives "RED"; a digit string with
            // no matching color, such as "5", yields null; one beyond int range makes parseInt
            // throw NumberFormatException.
            final int color = Integer.parseInt(value);
            value = CAPTION_BACKGROUND_COLOR_SOL_FOS_MAP.inverse()
                    .get((color == Color.TRANSPARENT) ? color : color | 0xff000000);
        }
        return value;
    }

    /**
     * This should only be used when we don't have SOL - for backward compatibility legacy API is used.
     */
    private String queryUsingLegacyAPI(@NonNull final Context context) {
        String currentSetting;
        try {
            final Map<Integer, String> ccSettingMap = CAPTION_BACKGROUND_COLOR_SOL_FOS_MAP.inverse();
            final int bgColor = mClosedCaptionSettings.getCaptionBackgroundColor();
            // Forces full alpha so any opacity matches the table entry: 0x80FF0000 becomes
            // 0xFFFF0000 and gives "RED", while 0 stays 0 and gives "NONE".
            final int colorVal = (bgColor == Color.TRANSPARENT) ? bgColor : bgColor | 0xff000000;
            // An RGB value that is not in the table yields null, as does a missing setting below.
            currentSetting = ccSettingMap.getOrDefault(colorVal, null);
        } catch (Settings.SettingNotFoundException e) {
            currentSetting = null;
        }
        return currentSetting;
    }

    public CcTextBackgroundColorSettingHandler() {
        // Built once per handler from the application context, so SettingsApplication.sInstance
        // must already exist when the handler is constructed.
        mClosedCaptionSettings = FireTvSysappsLibFactory.getInstance("defaultImpl")
            .createClosedCaptionSettings(SettingsApplication.sInstance.getApplicationContext());
    }

    @Override
    public void getSettingAsync(@NonNull final Context context, @NonNull final GetSettingCallback callback) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation.");
    }

    @Override
    public String getSetting(@NonNull final Context context) {
        // The SOL item is checked on every call, so the source can switch between SOL and legacy
        // while the handler lives.
        final SettingItem settingItem = LiveSettingManagerUtil.getSettingItem(Accessibility.CAPTIONS_BACKGROUND_COLOR);
        if (settingItem == null) {
            return queryUsingLegacyAPI(context);
        }
        // The SOL value is cast to String as returned; it is not passed through parseCachedVal.
        return (String) settingItem.getCurrentValue();
    }

    @Override
    public boolean updateSetting(@NonNull final Context context, final String settingValue, @NonNull final UpdateMode updateMode,
        final Integer timeoutMillis) {
        throw new UnsupportedOperationException("Handler doesn't support synchronous update operation.");
    }

    @Override
    public void updateSettingAsync(
        @NonNull final Context context,
        final String settingValue,
        @NonNull final UpdateMode updateMode,
        final UpdateSettingCallback updateCallback
    ) {
        String value = settingValue;
        final String infoLogMessage =
            "Update " + SettingKey.CLOSED_CAPTIONS_TEXT_BACKGROUND_COLOR.toString() + " to " + value;
        SLog.i(TAG, infoLogMessage);

        // Check SOL if the setting should be handled by SOL.
        final SettingItem settingItem = LiveSettingManagerUtil.getSettingItem(Accessibility.CAPTIONS_BACKGROUND_COLOR);
        // The label lets the unknown-color branch jump past the success report; the profile and
        // backup steps after this if still run.
        updateValue:
        if (settingItem == null) {
            // For backward compatibility, Settings will still try legacy API to get/set the settings.
            if (value == null || value.isEmpty()) {
                try {
                    // A null or empty value restores the legacy default color instead of mapping a
                    // name.
                    mClosedCaptionSettings.setCaptionBackgroundColorToDefault();
                } catch (RemoteException e) {
                    final String errorLogMessage = "Remote Exception occurred while updating text color setting. ";
                    SLog.e(TAG, errorLogMessage, e);
                    if (updateCallback != null) {
                        updateCallback.onUpdateFailed();
                        break updateValue;
                    }
                }
            } else if (CAPTION_BACKGROUND_COLOR_SOL_FOS_MAP.containsKey(value)) {
                final Integer textBackgroundColorVal = CAPTION_BACKGROUND_COLOR_SOL_FOS_MAP.get(value);
                // The saved int keeps the current alpha, as worked out in getTextBackgroundColor.
                mClosedCaptionSettings.setCaptionBackgroundColor(getTextBackgroundColor(textBackgroundColorVal));
            } else {
                SLog.e(TAG, "Unable to set unknown color: " + value);
                if (updateCallback != null) {
                    updateCallback.onUpdateFailed();
                    // The break is taken only when a callback exists; with a null callback,
                    // control reaches the success check, which also does nothing.
                    break updateValue;
                }
            }
            if (updateCallback != null) {
                updateCallback.onUpdateSuccess();
            }
        } else {
            // Success or failure is reported later, when SOL answers.
            final RequestCallback requestCallback = new UpdateResultCallback(updateCallback);
            settingItem.setCurrentValue(value, requestCallback);
        }
        // Swaps null for a sentinel so the tables never receive null; this is the same text the
        // reset handler stores.
        if (value == null) {
            value = "setting_value_null";
        }
        // A profile switch skips the profile-table write; otherwise the insert runs on the shared
        // executor, off the caller's thread.
        if (updateMode != UpdateMode.PROFILE_SWITCH) {
            final ProfileInsertTask profileInsertTask = new ProfileInsertTask(value);
            SettingHandlerThreadFactory.EXECUTOR.execute(profileInsertTask);
        }
        // An update made by EasyUpgrade skips this backup write.
        if (updateMode != UpdateMode.EASYUPGRADE) {
            EUBackupSettingsHelper.backupSetting(
                "setting_cc_text_background_color",
                value,
                SettingKey.CLOSED_CAPTIONS_TEXT_BACKGROUND_COLOR
            );
        }
    }
}
