/*
 * Reads and writes the closed-caption text opacity as an ARGB integer whose alpha byte carries the
 * value. When a live setting item exists, the integer passes straight through it. Otherwise a read
 * takes the alpha part of the stored caption text color, and a write merges the requested alpha
 * with the RGB of the user's current caption foreground color before handing it to
 * ClosedCaptionSettings. Each async update then records the value in the profile store on a
 * background executor and the text color it leaves in the upgrade backup, unless the mode is
 * PROFILE_SWITCH or EASYUPGRADE respectively.
 */
package com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions;

import android.content.Context;
import android.provider.Settings;
import android.view.accessibility.CaptioningManager;
import android.view.accessibility.CaptioningManager.CaptionStyle;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.easyupgrade.EUBackupSettingsHelper;
import com.amazon.tv.settings.v2.profiles.ProfileSettingHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerThreadFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.tv.accessibility.ClosedCaptionsSettingHandlers;
import com.amazon.tv.settings.v2.tv.accessibility.settinghandler.LiveSettingManagerUtil;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sol.connector.Response;
import com.amazon.tv.sol.connector.SettingItem;
import com.amazon.tv.sol.namespaces.Accessibility;
import com.amazon.tv.sysappsinternal.ClosedCaptionSettings;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;

import java.util.Objects;

import lombok.NonNull;

public final class CcTextOpacitySettingHandler implements SettingHandler<Integer> {
    public static final String TAG = Utils.getSafeTag("CcTextOpacitySettingHandler");

    public final ClosedCaptionSettings mClosedCaptionSettings =
            FireTvSysappsLibFactory.getInstance("defaultImpl")
                    .createClosedCaptionSettings(SettingsApplication.sInstance
                            .getApplicationContext());

    /**
     * Returns the new color to match desired alpha(opacity). The color returned is determined by
     * the combination of the current foregroundColor in captioningManager.getUserStyle 
     * and the desired foregroundColorAlpha where
     * foregroundColor = 0xFF000000,foregroundColorAlpha = 0xFF000000 => result = (0x000000 | 0xFF000000) => 0xFF000000
     * foregroundColor = 0xBF000000,foregroundColorAlpha = 0x80000000 => result = (0x000000 | 0x80000000) => 0x80000000
     * foregroundColor = 0x40FFFFFF,foregroundColorAlpha = 0xFF000000 => result = (0xFFFFFF | 0xFF000000) => 0xFFFFFFFF
     *
     * @param context       the context used to get the captioning service.
     * @param settingValue  the desired color alpha.
     * @return the new color calculated with both foregroundColorAlpha and foregroundColor in the
     * captioningManager.
     */
    @SuppressWarnings("PMD.LinguisticNaming")
    private Integer getDesiredOpacity(@NonNull final Context context,
                                      @NonNull final Integer settingValue) {
        // Prefers the manager cached on the application and asks the context for the captioning
        // service only when that is null. If both are null, the update throws instead of writing.
        CaptioningManager captioningManager =
                SettingsApplication.sInstance.getCaptioningManager();

        if (captioningManager == null) {
            captioningManager =
                    (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
            if (captioningManager == null) {
                throw new IllegalStateException(
                        "Unable to get instance of Captioning Manager service");
            }
        }

        CaptionStyle captionStyle = captioningManager.getUserStyle();
        Integer currentColor = captionStyle.foregroundColor;
        // Keeps the current RGB and ORs in settingValue, so settingValue is expected to set only
        // the top byte. For example, current 0xFFFF0000 with 0x40000000 gives 0x40FF0000. Any bits
        // set below the top byte of settingValue would also be ORed into the RGB.
        return (currentColor & 0xffffff) | settingValue;
    }

    private @NonNull Integer queryUsingLegacyAPI(@NonNull final Context context) {
        Integer value;
        try {
            value = mClosedCaptionSettings.getCaptionTextColor();
        } catch (Settings.SettingNotFoundException e) {
            value = null;
        }
        // Masking with ~0xffffff keeps only the alpha byte. For example, a stored 0x80FFFFFF reads
        // as 0x80000000, which is negative as an int because the top bit is set. A missing setting
        // yields -1.
        return (value != null) ? (value & ~0xffffff) : -1;
    }

    private void updateUsingLegacyAPI(@NonNull final Context context,
                                      @NonNull final Integer settingValue,
                                      final UpdateSettingCallback callback) {
        int colorValue = getDesiredOpacity(context, settingValue);
        // The legacy setter receives the combined color, not the bare alpha.
        mClosedCaptionSettings.setCaptionTextOpacity(colorValue);
        if (callback != null) {
            callback.onUpdateSuccess();
        }
    }

    @Override
    public void getSettingAsync(@NonNull Context context, @NonNull GetSettingCallback callback) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation.");
    }

    @Override
    public @NonNull Integer getSetting(@NonNull Context context) {
        SettingItem settingItem =
                LiveSettingManagerUtil.getSettingItem(Accessibility.CAPTIONS_TEXT_OPACITY);

        if (settingItem == null) {
            return queryUsingLegacyAPI(context);
        } else {
            // The cast assumes the live item stores opacity as an Integer.
            return (Integer) settingItem.getCurrentValue();
        }
    }

    @Override
    public boolean updateSetting(@NonNull Context context, Integer settingValue, @NonNull UpdateMode updateMode, Integer timeout) {
        throw new UnsupportedOperationException("Handler doesn't support synchronous update "
                + "operation.");
    }

    @Override
    public void updateSettingAsync(@NonNull final Context context,
                                   @NonNull final Integer settingValue,
                                   @NonNull final UpdateMode updateMode,
                                   final UpdateSettingCallback callback) {
        SLog.i(TAG, "Update " + SettingKey.CLOSED_CAPTIONS_TEXT_OPACITY.toString() + " to "
                + settingValue);

        SettingItem settingItem =
                LiveSettingManagerUtil.getSettingItem(Accessibility.CAPTIONS_TEXT_OPACITY);
        if (settingItem == null) {
            // getDesiredOpacity can throw IllegalStateException here. In that case the callback is
            // never called, and the profile and backup steps below do not run.
            updateUsingLegacyAPI(context, settingValue, callback);
        } else {
            // Only a DONE response is reported as success; any other response is reported as
            // failure.
            settingItem.setCurrentValue(settingValue, response -> {
                if (Response.DONE.equals(response)) {
                    if (callback != null) {
                        callback.onUpdateSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onUpdateFailed();
                    }
                }
            });
        }
        // This is queued right after the write is started, so the profile copy is stored whatever
        // the live response turns out to be.
        if (updateMode != UpdateMode.PROFILE_SWITCH) {
            SettingHandlerThreadFactory.EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    ProfileSettingHelper.insertProfileSetting(
                            SettingKey.CLOSED_CAPTIONS_TEXT_OPACITY.name(), settingValue.toString());
                }
            });
        }
        // The opacity has no backup key of its own; the text color it leaves is backed up.
        if (updateMode != UpdateMode.EASYUPGRADE) {
            EUBackupSettingsHelper.backupSetting("setting_cc_text_color", Objects.toString(
                    ClosedCaptionsSettingHandlers.getInstance().getTextColorSettingHandler()
                            .getSetting(context), "setting_value_null"),
                    SettingKey.CLOSED_CAPTIONS_TEXT_COLOR);
        }
    }
}
