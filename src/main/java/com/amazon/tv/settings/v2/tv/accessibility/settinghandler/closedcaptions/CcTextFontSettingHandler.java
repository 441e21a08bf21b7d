/*
 * Reads and writes the closed-caption text font as a plain string, with no translation between
 * forms. getSetting and updateSettingAsync use the live setting item for caption text font when
 * one is available, and otherwise fall back to ClosedCaptionSettings. After starting the write, an
 * update also stores the font in the profile store on a background executor, unless the mode is
 * PROFILE_SWITCH, and in the upgrade backup, unless the mode is EASYUPGRADE. Async get and
 * synchronous update both throw.
 */
package com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions;

import android.content.Context;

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
import com.amazon.tv.sol.connector.Response;
import com.amazon.tv.sol.connector.SettingItem;
import com.amazon.tv.sol.namespaces.Accessibility;
import com.amazon.tv.sysappsinternal.ClosedCaptionSettings;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;

import lombok.NonNull;

public final class CcTextFontSettingHandler implements SettingHandler<String> {
    public static final String TAG = Utils.getSafeTag("CcTextFontSettingHandler");

    public final ClosedCaptionSettings mClosedCaptionSettings =
            FireTvSysappsLibFactory.getInstance("defaultImpl")
                    .createClosedCaptionSettings(SettingsApplication.sInstance
                            .getApplicationContext());

    /**
     * Reached only when no live setting item exists; the context is not consulted.
     */
    private @NonNull String queryUsingLegacyAPI(@NonNull final Context context) {
        return mClosedCaptionSettings.getCaptionTextFont();
    }

    @Override
    public void getSettingAsync(@NonNull Context context, @NonNull GetSettingCallback callback) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation.");
    }

    @Override
    public String getSetting(@NonNull Context context) {
        SettingItem settingItem =
                LiveSettingManagerUtil.getSettingItem(Accessibility.CAPTIONS_TEXT_FONT);

        if (settingItem == null) {
            return queryUsingLegacyAPI(context);
        } else {
            // The cast assumes the live item stores the font as a String.
            return (String) settingItem.getCurrentValue();
        }
    }

    @Override
    public boolean updateSetting(@NonNull Context context, String settingValue, @NonNull UpdateMode updateMode, Integer timeout) {
        throw new UnsupportedOperationException("Handler doesn't support synchronous update "
                + "operation.");
    }

    @Override
    public void updateSettingAsync(@NonNull final Context context,
                                   final String settingValue,
                                   @NonNull final UpdateMode updateMode,
                                   final UpdateSettingCallback callback) {
        SLog.i(TAG, "Update " + SettingKey.CLOSED_CAPTIONS_TEXT_FONT.toString() + " to "
                + settingValue);

        // A null font stops here before any store is touched. The callback is never invoked, so a
        // caller waiting on it gets neither success nor failure.
        if (settingValue == null) {
            SLog.i(TAG, "Received null value for closed captions text font. Ignoring..");
            return;
        }

        SettingItem settingItem =
                LiveSettingManagerUtil.getSettingItem(Accessibility.CAPTIONS_TEXT_FONT);
        if (settingItem == null) {
            // The legacy write has no response, so success is reported as soon as it returns.
            mClosedCaptionSettings.setCaptionTextFont(settingValue);
            if (callback != null) {
                callback.onUpdateSuccess();
            }
        } else {
            // The result arrives asynchronously, and only DONE counts as success.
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

        // This is queued without waiting for the write above, so the profile copy is stored
        // whatever the eventual response is.
        if (updateMode != UpdateMode.PROFILE_SWITCH) {
            SettingHandlerThreadFactory.EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    ProfileSettingHelper.insertProfileSetting(
                            SettingKey.CLOSED_CAPTIONS_TEXT_FONT.name(), settingValue);
                }
            });
        }
        // The backup happens on the calling thread unless the mode is EASYUPGRADE.
        if (updateMode != UpdateMode.EASYUPGRADE) {
            EUBackupSettingsHelper.backupSetting("setting_cc_text_font",
                settingValue, SettingKey.CLOSED_CAPTIONS_TEXT_FONT);
        }
    }
}
