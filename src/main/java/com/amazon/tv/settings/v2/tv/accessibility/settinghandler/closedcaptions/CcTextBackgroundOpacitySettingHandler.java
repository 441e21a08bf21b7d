/*
 * Reads and writes the closed-caption background opacity, preferring a live setting item from
 * LiveSettingManagerUtil and falling back to the ClosedCaptionSettings store when no item exists.
 * Opacity is an int whose top byte is alpha. Legacy reads return only those alpha bits. Legacy
 * writes merge the requested bits with the RGB of the user's current caption background. Only
 * getSetting and updateSettingAsync work; the other two SettingHandler methods throw, and every
 * update also records the value for profiles and backs up the background color it leaves (the
 * opacity has no backup key of its own).
 */
package com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions;

import android.content.Context;
import android.provider.Settings;
import android.view.accessibility.CaptioningManager;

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
import com.amazon.tv.sol.connector.RequestCallback;
import com.amazon.tv.sol.connector.Response;
import com.amazon.tv.sol.connector.SettingItem;
import com.amazon.tv.sol.namespaces.Accessibility;
import com.amazon.tv.sysappsinternal.ClosedCaptionSettings;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;

import java.util.Objects;

import lombok.NonNull;

public final class CcTextBackgroundOpacitySettingHandler implements SettingHandler<Integer> {
    public static final String TAG = Utils.getSafeTag("CcTextBackgroundOpacitySettingHandler");

    /**
     * Legacy store, built once per handler from the application context and used by both the
     * fallback read and the fallback write.
     */
    public final ClosedCaptionSettings mClosedCaptionSettings;

    public CcTextBackgroundOpacitySettingHandler() {
        mClosedCaptionSettings = FireTvSysappsLibFactory.getInstance("defaultImpl")
                .createClosedCaptionSettings(SettingsApplication.sInstance
                        .getApplicationContext());
    }

    /**
     * Builds the full color to write from the low 24 RGB bits of the current CaptioningManager
     * user style plus settingValue. When neither the application nor the context supplies a
     * CaptioningManager it throws IllegalStateException, which escapes updateSettingAsync before
     * any callback, profile or backup step.
     */
    private Integer getDesiredOpacity(@NonNull Context context, @NonNull Integer settingValue) {
        CaptioningManager captioningManager = SettingsApplication.sInstance.getCaptioningManager();
        if (captioningManager == null) {
            captioningManager = (CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE);
            if (captioningManager == null) {
                throw new IllegalStateException("Unable to get instance of Captioning Manager service");
            }
        }
        // Keep the current background color and apply the requested opacity bits.
        int existingBackgroundColor = captioningManager.getUserStyle().backgroundColor;
        // & binds tighter than |, so this is (color & 0xffffff) | settingValue; for example a
        // current 0x80FF0000 with settingValue 0xC0000000 gives 0xC0FF0000.
        final int desiredOpacity = existingBackgroundColor & 0xffffff | settingValue;
        return desiredOpacity;
    }

    /**
     * Returns the alpha byte of the stored background color, so 0x80112233 becomes 0x80000000, or
     * -1 when nothing is stored; -1 cannot match a real result because masked results always have
     * the low 24 bits at zero.
     */
    private Integer queryUsingLegacyAPI(@NonNull Context context) {
        Integer existingBackgroundColor = null;
        try {
            existingBackgroundColor = mClosedCaptionSettings.getCaptionBackgroundColor();
        } catch (Settings.SettingNotFoundException e) {
            // No stored value; fall back to -1 below.
        }
        if (existingBackgroundColor != null) {
            return existingBackgroundColor & ~0xffffff;
        }
        return -1;
    }

    private void updateUsingLegacyAPI(@NonNull final Context context, @NonNull final Integer settingValue,
            final UpdateSettingCallback callback) {
        // Success is reported synchronously right after the store call, so this path reports
        // failure only by throwing from getDesiredOpacity.
        final int desiredOpacity = getDesiredOpacity(context, settingValue);
        mClosedCaptionSettings.setCaptionBackgroundOpacity(desiredOpacity);
        if (null != callback) {
            callback.onUpdateSuccess();
        }
    }

    @Override
    public void getSettingAsync(@NonNull Context context, @NonNull GetSettingCallback callback) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation.");
    }

    @Override
    public Integer getSetting(@NonNull Context context) {
        // A null item means no live setting, so the legacy store answers; a live value is cast
        // directly to Integer.
        SettingItem item = LiveSettingManagerUtil.getSettingItem(Accessibility.CAPTIONS_BACKGROUND_OPACITY);
        if (item == null) {
            return queryUsingLegacyAPI(context);
        } else {
            return (Integer) item.getCurrentValue();
        }
    }

    @Override
    public boolean updateSetting(@NonNull Context context, Integer settingValue, @NonNull UpdateMode updateMode,
            Integer timeout) {
        throw new UnsupportedOperationException("Handler doesn't support synchronous update operation.");
    }


    @Override
    public void updateSettingAsync(@NonNull final Context context, @NonNull final Integer settingValue,
            @NonNull final UpdateMode updateMode, final UpdateSettingCallback callback) {

        final String logMsg = "Update " + SettingKey.CLOSED_CAPTIONS_TEXT_BACKGROUND_OPACITY.toString()
                + " to " + settingValue;
        SLog.i(TAG, logMsg);
        SettingItem liveCaptionBackgroundOpacitySetting = LiveSettingManagerUtil
                .getSettingItem(Accessibility.CAPTIONS_BACKGROUND_OPACITY);
        if (liveCaptionBackgroundOpacitySetting == null) {
            updateUsingLegacyAPI(context, settingValue, callback);
        }
        else {
            // With a live item the outcome arrives later through this RequestCallback; any
            // response other than DONE counts as failure, and each call is guarded because the
            // callback may be null.
            liveCaptionBackgroundOpacitySetting.setCurrentValue(settingValue, new RequestCallback() {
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
        }
        // These steps run as soon as the write has started and do not wait for the live result, so
        // the value is recorded even if that update later fails; a profile switch skips the
        // profile write and an easy-upgrade update skips the backup.
        if (updateMode != UpdateMode.PROFILE_SWITCH) {
            SettingHandlerThreadFactory.EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    ProfileSettingHelper.insertProfileSetting(SettingKey.CLOSED_CAPTIONS_TEXT_BACKGROUND_OPACITY
                            .name(), settingValue.toString());
                }
            });
        }
        if (updateMode != UpdateMode.EASYUPGRADE) {
            EUBackupSettingsHelper.backupSetting("setting_cc_text_background_color", Objects.toString(
                    ClosedCaptionsSettingHandlers.getInstance().getTextBackgroundColorSettingHandler()
                            .getSetting(context), "setting_value_null"),
                    SettingKey.CLOSED_CAPTIONS_TEXT_BACKGROUND_COLOR);
        }

    }

}
