/*
 * Receives the cookies for a preferences read and turns them into a GET request. On success the
 * cookies become one Cookie header for a DevicePreferencesGetTask run on the shared
 * device-preferences executor, which reports to the wrapped callback. If the cookies cannot be
 * obtained, the failure is posted to that callback on the main thread through the manager's
 * handler.
 */
package com.amazon.tv.settings.v2.alexa;

import android.annotation.SuppressLint;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.settings.v2.http.DevicePreferenceTasksExecutor;
import com.amazon.tv.settings.v2.http.DevicePreferencesGetTask;
import com.amazon.tv.settings.v2.util.Callback;

/**
 * Callback provided get connection setting preferences server.
 */
final class PreferencesGetCallback implements Callback<String[]> {
    private final AlexaSettingsManager alexaSettingsManager;
    private final Callback callback;

    PreferencesGetCallback(
            final AlexaSettingsManager alexaSettingsManager,
            final Callback callback) {
        this.alexaSettingsManager = alexaSettingsManager;
        this.callback = callback;
    }

    @Override
    @SuppressLint("StaticFieldLeak")
    public void onSuccess(final String[] cookies) {
        new DevicePreferencesGetTask(alexaSettingsManager.mContext, callback)
                    .executeOnExecutor(DevicePreferenceTasksExecutor.DEVICE_PREFS_TASK_EXECUTOR,
                            new Pair[] {new Pair<>("Cookie", alexaSettingsManager.createNokiaCookiesHeaderField(cookies))});
    }

    @Override
    public void onFailure() {
        Log.e(AlexaSettingsManager.TAG, "Failed to get cookies, cannot request preferences");
        // Posting keeps the failure report on the main thread even when the cookie fetch fails on
        // another thread.
        alexaSettingsManager.mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure();
            }
        });
    }
}
