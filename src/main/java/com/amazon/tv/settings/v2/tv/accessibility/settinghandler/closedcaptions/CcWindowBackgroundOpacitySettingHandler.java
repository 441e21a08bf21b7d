/*
 * Reads and writes the closed-caption window opacity as an int whose high byte is the alpha. When
 * a live SettingItem exists, values go to it directly. Otherwise the legacy ClosedCaptionSettings
 * store receives the requested alpha merged with the RGB of the user's current CaptioningManager
 * window color. After every async update the value is cached into the profile and the window
 * color it leaves is backed up, skipping profile switches and easy-upgrade updates respectively.
 * Synchronous update and async get throw UnsupportedOperationException.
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

/**
 * SettingHandler for closed caption window opacity.
 */
public final class CcWindowBackgroundOpacitySettingHandler implements SettingHandler<Integer> {

    public static final String TAG =
            Utils.getSafeTag(CcWindowBackgroundOpacitySettingHandler.class.getSimpleName());

    public final ClosedCaptionSettings mClosedCaptionSettings;

    public CcWindowBackgroundOpacitySettingHandler() {
        mClosedCaptionSettings = FireTvSysappsLibFactory
                .getInstance("defaultImpl")
                .createClosedCaptionSettings(SettingsApplication
                        .sInstance
                        .getApplicationContext());
    }

    /**
     * Because & binds tighter than |, the result is settingValue | (color & 0x00FFFFFF). For
     * example, an alpha of 0x80000000 with a window color of 0xFF0000FF gives 0x800000FF. Any RGB
     * bits in settingValue are ORed into the color, so callers pass the alpha byte only.
     */
    private Integer getDesiredOpacity(@NonNull final Context context,
            @NonNull Integer settingValue) {
        CaptioningManager captioningManager =
                SettingsApplication.sInstance.getCaptioningManager();

        // The application's cached CaptioningManager is preferred; the system service is the
        // fallback, and having neither is treated as an illegal state.
        if (captioningManager == null) {
            captioningManager = (CaptioningManager) context.
                    getSystemService(Context.CAPTIONING_SERVICE);
            if (captioningManager == null) {
                throw new IllegalStateException("Unable to get instance of Captioning Manager "
                        + "service");
            }
        }
        CaptioningManager.CaptionStyle style = captioningManager.getUserStyle();
        int color = style.windowColor;

        return settingValue | 0x00FFFFFF & color;
    }

    /**
     * Fall back to legacy API to update the cc win background opacity setting.
     *
     * @param context the application context.
     * @param settingValue the desired CC win background opacity setting value.
     * @param callback the callback instance to be invoked.
     */
    private void updateUsingLegacyAPI(@NonNull final Context context,
            @NonNull final Integer settingValue, final UpdateSettingCallback callback) {
        // The caller is told of success right after the legacy write, since no response comes back
        // from it. An IllegalStateException from getDesiredOpacity propagates before any callback
        // is made.
        final int finalValue = getDesiredOpacity(context, settingValue);

        mClosedCaptionSettings.setCaptionWindowOpacity(finalValue);
        if(callback != null) {
            callback.onUpdateSuccess();
        }
    }

    @Override
    public void getSettingAsync(@NonNull Context context, @NonNull GetSettingCallback callback) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation.");
    }

    @Override
    public Integer getSetting(@NonNull Context context) {
        SettingItem setting = LiveSettingManagerUtil.getSettingItem(Accessibility.CAPTIONS_WIN_BACKGROUND_OPACITY);

        // The legacy store has no separate opacity value, so the opacity is read from the stored
        // window color.
        if(setting == null) {
            // Take the alpha of the stored caption window color
            Integer captionBackgroundColor ;
            try {
                captionBackgroundColor = mClosedCaptionSettings.getCaptionWindowColor();
            } catch (Settings.SettingNotFoundException e) {
                captionBackgroundColor = null;
            }

            // The alpha byte is masked off, so 0x80FF0000 gives 0x80000000. A missing setting
            // gives 0xFFFFFFFF, which is -1: ClosedCaptions reads that as no stored opacity.
            return captionBackgroundColor != null ? captionBackgroundColor & 0xFF000000 : 0xFFFFFFFF;
        } else {
            // The live item's value is returned as-is and cast to Integer.
            return (Integer) setting.getCurrentValue();
        }
    }

    @Override
    public boolean updateSetting(@NonNull Context context, Integer value,
            @NonNull final UpdateMode updateMode, Integer numRetry) {
        throw new UnsupportedOperationException(
                "Handler doesn't support synchronous update operation.");
    }

    @Override
    public void updateSettingAsync(
            @NonNull final Context context,
            @NonNull final Integer settingValue,
            @NonNull final UpdateMode updateMode,
            final UpdateSettingCallback callback) {

        String keyStr = SettingKey.CLOSED_CAPTIONS_WINDOW_BACKGROUND_OPACITY.toString();
        SLog.i(TAG, "Update " + keyStr + " to " + settingValue);

        SettingItem setting = LiveSettingManagerUtil.getSettingItem(Accessibility.CAPTIONS_WIN_BACKGROUND_OPACITY);

        if(setting == null){
            // Legacy API
            updateUsingLegacyAPI(context, settingValue, callback);
        } else{
            // The outcome arrives asynchronously, and only Response.DONE reports success. The
            // caching and backup below do not wait for it.
            setting.setCurrentValue(settingValue, new RequestCallback() {
                @Override
                public void onResult(Response response) {
                    if (Response.DONE.equals(response)) {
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

        // Try to cache setting into profile.
        if (updateMode != UpdateMode.PROFILE_SWITCH) {
            // The profile write runs on the shared executor and is skipped during a profile
            // switch. The value is saved as a signed decimal string, so 0x80000000 becomes
            // "-2147483648".
            SettingHandlerThreadFactory.EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    ProfileSettingHelper.insertProfileSetting(SettingKey
                                    .CLOSED_CAPTIONS_WINDOW_BACKGROUND_OPACITY.name(),
                            String.valueOf(settingValue));
                }
            });
        }

        // Skip the backup when the update comes from easy upgrade.
        if (updateMode != UpdateMode.EASYUPGRADE) {
            // Backups are skipped for easy-upgrade updates, so restoring a value does not back it
            // up again. The opacity has no backup key of its own; the window color it leaves is
            // backed up.
            EUBackupSettingsHelper.backupSetting("setting_cc_window_background_color",
                    Objects.toString(ClosedCaptionsSettingHandlers.getInstance()
                            .getWindowBackgroundColorSettingHandler().getSetting(context),
                            "setting_value_null"),
                    SettingKey.CLOSED_CAPTIONS_WINDOW_BACKGROUND_COLOR);
        }
    }
}
