/*
 * Exposes the text banner on/off state, read from LoganUtils preferences under text_banner_on. The
 * state is changed by starting a toggle service in the com.amazon.logan package. Because the
 * intent only toggles and names no target state, updateSettingAsync first compares the requested
 * value with the stored one and sends nothing when they already match. The async get and
 * synchronous update variants always throw UnsupportedOperationException.
 */
package com.amazon.tv.settings.v2.tv.accessibility.settinghandler;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.devicea11y.utils.LoganUtils;
import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.util.Utils;

import lombok.NonNull;

public final class TextBannerSettingHandler implements SettingHandler<Boolean> {

    public static final String TAG = Utils.getSafeTag("TextBannerSettingHandler");

    @Override
    public void getSettingAsync(@NonNull Context context, @NonNull GetSettingCallback callback) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation.");
    }

    @NonNull
    @Override
    public Boolean getSetting(@NonNull Context context) {
        return LoganUtils.getPrefsBoolean(context, "text_banner_on");
    }

    @Override
    public boolean updateSetting(@NonNull Context context,
            Boolean settingValue,
            @NonNull UpdateMode updateMode, Integer timerInMinutes) {
        throw new UnsupportedOperationException("Handler doesn't support synchronous update "
                + "operation.");
    }

    @Override
    public void updateSettingAsync(@NonNull Context context,
            @NonNull Boolean settingValue,
            @NonNull UpdateMode updateMode,
            UpdateSettingCallback callback) {
        Log.i(TAG, "Update " + SettingKey.TEXT_BANNER + " to " + settingValue);

        // Ensure that state is changing.
        if (settingValue.equals(LoganUtils.getPrefsBoolean(context, "text_banner_on"))) {
            Log.w(TAG, "TextBanner already has state: " + settingValue);
            if (callback != null) {
                callback.onUpdateSuccess();
            }
            return;
        }

        try {
            Intent serviceIntent = new Intent(
                    "com.amazon.logan.settings.TOGGLE_TEXT_BANNER_ON_OFF");
            serviceIntent.setPackage("com.amazon.logan");
            // A foreground-service start is used when isFos7OrLater is true, and a plain
            // startService otherwise.
            if (com.amazon.tv.settings.v2.Utils.isFos7OrLater()) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }

            // Success is reported as soon as the start call returns, not after the preference
            // changes, so an immediate getSetting may still return the old value.
            if (callback != null) {
                callback.onUpdateSuccess();
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not toggle TextBanner", e);
            if (callback != null) {
                callback.onUpdateFailed();
            }
        }
    }

}
