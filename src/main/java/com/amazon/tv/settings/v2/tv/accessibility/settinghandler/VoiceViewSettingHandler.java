/*
 * Exposes the VoiceView on/off state, read from LoganUtils preferences under voiceview_on. The
 * state is changed by starting the com.amazon.logan toggle service with TOGGLE_ON_OFF. The intent
 * flips the current state rather than setting one, so updateSettingAsync skips it when the stored
 * value already equals the request. Only getSetting and updateSettingAsync work; the other two
 * variants always throw UnsupportedOperationException.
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

public final class VoiceViewSettingHandler implements SettingHandler<Boolean> {

    public static final String TAG = Utils.getSafeTag("VoiceViewSettingHandler");

    @Override
    public void getSettingAsync(@NonNull Context context, @NonNull GetSettingCallback callback) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation.");
    }

    @NonNull
    @Override
    public Boolean getSetting(@NonNull Context context) {
        return LoganUtils.getPrefsBoolean(context, "voiceview_on");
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
            @NonNull UpdateMode updateMode, UpdateSettingCallback callback) {
        Log.i(TAG, "Update " + SettingKey.VOICE_VIEW + " to " + settingValue);

        // Ensure that state is changing.
        if (settingValue.equals(LoganUtils.getPrefsBoolean(context, "voiceview_on"))) {
            Log.w(TAG, "VoiceView already has state: " + settingValue);
            if (callback != null) {
                callback.onUpdateSuccess();
            }
            return;
        }

        try {
            Intent serviceIntent = new Intent("com.amazon.logan.settings.TOGGLE_ON_OFF");
            serviceIntent.setPackage("com.amazon.logan");
            // isFos7OrLater selects startForegroundService; otherwise startService is used.
            if (com.amazon.tv.settings.v2.Utils.isFos7OrLater()) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }

            // Reported right after the service start is requested, without waiting for
            // voiceview_on to change.
            if (callback != null) {
                callback.onUpdateSuccess();
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not toggle VoiceView", e);
            if (callback != null) {
                callback.onUpdateFailed();
            }
        }
    }

}
