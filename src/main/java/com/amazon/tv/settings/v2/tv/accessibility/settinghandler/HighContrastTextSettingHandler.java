/*
 * Handles the Boolean high-contrast text setting. Reads go straight to a ClosedCaptionSettings
 * instance. Writes are asynchronous only: they apply the value, broadcast it to one package, back
 * it up unless the update came in EASYUPGRADE mode, and then report success. Asynchronous get and
 * synchronous update always throw, so callers must pair getSetting with updateSettingAsync.
 */
package com.amazon.tv.settings.v2.tv.accessibility.settinghandler;

import android.content.Context;
import android.content.Intent;

import com.amazon.tv.settings.v2.SettingsApplication;
import com.amazon.tv.settings.v2.easyupgrade.EUBackupSettingsHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.util.SLog;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.ClosedCaptionSettings;
import com.amazon.tv.sysappsinternal.FireTvSysappsLibFactory;

import lombok.NonNull;

/**
 * Handler for settings that backed by ClosedCaptionSettings.
 */
public final class HighContrastTextSettingHandler implements SettingHandler<Boolean> {

    /**
     * Built once for each handler instance while its fields are initialized, using the application
     * singleton's context, so SettingsApplication.sInstance must already be set when the handler
     * is constructed.
     */
    public final ClosedCaptionSettings mClosedCaptionSettings =
            FireTvSysappsLibFactory.getInstance("defaultImpl").createClosedCaptionSettings(
                    SettingsApplication.sInstance.getApplicationContext());

    public static final String TAG =
            Utils.getSafeTag(HighContrastTextSettingHandler.class.getSimpleName());

    @Override
    public void getSettingAsync(
            @NonNull Context context,
            GetSettingCallback callback) {
        // Reads are only available through the synchronous getSetting.
        throw new UnsupportedOperationException("Handler doesn't support async get operation.");
    }

    @Override
    @NonNull
    public Boolean getSetting(Context context) {
        // Queries the live value on every call; nothing is cached in this handler.
        return mClosedCaptionSettings.isHighContrastTextEnabled();
    }

    @Override
    public boolean updateSetting(
            @NonNull Context context,
            Boolean settingValue,
            @NonNull UpdateMode updateMode,
            Integer timeoutInMillis) {
        // Writes are only accepted through updateSettingAsync.
        throw new UnsupportedOperationException("Handler doesn't support synchronous update operation.");
    }

    @Override
    public void updateSettingAsync(
            @NonNull Context context,
            @NonNull Boolean settingValue,
            @NonNull UpdateMode updateMode,
            UpdateSettingCallback callback) {
        String message = "Update " + SettingKey.HIGH_CONTRAST_TEXT.toString() + " to " +
                settingValue;
        SLog.i(TAG, message);
        // The value is applied before the broadcast goes out, and the broadcast also carries the
        // same value as an extra.
        mClosedCaptionSettings.enableHighTextContrast(settingValue);
        sendSettingChangeBroadcast(context, settingValue);

        // Values that arrive through an easy-upgrade restore are applied but not written to the
        // backup again; every other mode records the new value under the high-contrast key.
        if (updateMode != UpdateMode.EASYUPGRADE) {
            EUBackupSettingsHelper.backupSetting("setting_high_contrast_text",
                    settingValue.toString(), SettingKey.HIGH_CONTRAST_TEXT);
        }

        // The callback is optional. Success is reported whenever the calls above return without
        // throwing, because none of them gives back a result to check.
        if (callback != null) {
            callback.onUpdateSuccess();
        }
    }

    /**
     * Helper method to send broadcast of setting change to any interested parties.
     */
    private void sendSettingChangeBroadcast(@NonNull Context context, boolean settingValue) {
        Intent intent = new Intent("com.amazon.tv.settings.action.HIGH_CONTRAST_TEXT_SETTING_CHANGED");
        intent.putExtra("setting_value", settingValue);
        // Restricting the intent to one package means only that package's receivers get this
        // broadcast.
        intent.setPackage("com.amazon.logan");
        context.sendBroadcast(intent);
    }

}
