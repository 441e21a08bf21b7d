/*
 * Reads the display magnification value from Settings.Secure and changes it by starting a toggle
 * service in the com.amazon.logan package. The update reports success only once the secure setting
 * itself changes. Reads are synchronous and updates are asynchronous. The async get and
 * synchronous update variants always throw UnsupportedOperationException, so callers must use
 * getSetting and updateSettingAsync.
 */
package com.amazon.tv.settings.v2.tv.accessibility.settinghandler;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import com.amazon.tv.settings.v2.settinghandler.SettingHandler;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.util.Utils;
import com.amazon.tv.sysappsinternal.Constants;

import lombok.NonNull;

public final class ScreenMagnifierSettingHandler implements SettingHandler<Integer> {

    public static final String TAG = Utils.getSafeTag("ScreenMagnifierSettingHandler");

    /**
     * Returns false only when Utils.isRseWithoutRemote is true for this context; in every other
     * case the option is shown.
     */
    public static boolean shouldShowScreenMagnifier(@NonNull Context context) {
        return !Utils.isRseWithoutRemote(context);
    }

    @Override
    public void getSettingAsync(@NonNull Context context, @NonNull GetSettingCallback callback) {
        throw new UnsupportedOperationException("Handler doesn't support async get operation.");
    }

    @Override
    @NonNull
    public Integer getSetting(@NonNull Context context) {
        // The fallback of 0 means a key that was never written reads the same as an explicit 0.
        return Settings.Secure.getInt(context.getContentResolver(),
                Constants.KEY_DISPLAY_MAGNIFICATION_SETTING, 0);
    }

    @Override
    public boolean updateSetting(@NonNull Context context,
            Integer settingValue,
            @NonNull UpdateMode updateMode, Integer timerInMinutes) {
        throw new UnsupportedOperationException("Handler doesn't support synchronous update "
                + "operation.");
    }

    @Override
    public void updateSettingAsync(@NonNull Context context,
            @NonNull Integer settingValue,
            @NonNull UpdateMode updateMode, UpdateSettingCallback callback) {
        // The intent carries no target value and toggles the current state, so it is only sent
        // when settingValue differs from the current value.
        Log.i(TAG, "Update " + SettingKey.SCREEN_MAGNIFIER + " to " + settingValue);
        if (settingValue.equals(getSetting(context))) {
            if (callback != null) {
                callback.onUpdateSuccess();
            }
            return;
        }

        try {
            Intent serviceIntent = new Intent("com.amazon.screenmagnifier.settings"
                    + ".TOGGLE_ON_OFF");
            serviceIntent.setPackage("com.amazon.logan");
            // When isFos7OrLater is true the service is started as a foreground service; otherwise
            // a plain startService is used.
            if (com.amazon.tv.settings.v2.Utils.isFos7OrLater()) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        } catch (SecurityException e) {
            Log.e(TAG, "Failed to start Accessibility service due to Security Exception: ", e);
            if (callback != null) {
                callback.onUpdateFailed();
            }
            return;
        }

        // Watch for settings change to be applied.
        context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor(
                Constants.KEY_DISPLAY_MAGNIFICATION_SETTING), true,
                new ContentObserver(null) {
                    // notifyForDescendants is true, so this fires for the key's URI and any URI
                    // beneath it. With a null Handler the call is not posted to a looper, so the
                    // callback runs on whichever thread delivers the notification.
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        super.onChange(selfChange, uri);
                        // One change answers this update; later updates register their own observer.
                        context.getContentResolver().unregisterContentObserver(this);
                        // Mark update as success once the setting changes.
                        if (callback != null) {
                            callback.onUpdateSuccess();
                        }
                    }
                });
    }
}
