/*
 * Binds the browser preference to the "WebBrowser.defaultBrowser" setting key and reads its
 * current value asynchronously from the Alexa settings cache. The value stays a raw string.
 * getDeviceSettingValue returns a future, and BrowserPreference resolves it with a callback on the
 * main thread.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.Context;
import android.util.Log;

import com.amazon.alexa.settings.AlexaSettings;
import com.amazon.tv.settings.v2.alexa.SettingChangeExecutorService;
import com.amazon.tv.settings.v2.alexa.SettingChangeHandler;
import com.amazon.tv.settings.v2.util.Utils;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Callable;

/**
 * {@link SettingChangeHandler} implementation to handle browser preference setting.
 */

public final class BrowserPreferenceSettingHandler extends SettingChangeHandler {

    public static final String TAG =  Utils.getSafeTag(
            BrowserPreferenceSettingHandler.class.getSimpleName());

    public BrowserPreferenceSettingHandler() {
        super();
    }

    @Override
    public final String getAlexaSettingKey() {
        return "WebBrowser.defaultBrowser";
    }

    @Override
    public final Object convertSettingValue(final String alexaSettingValue) {
        return alexaSettingValue;
    }

    @Override
    public final void updateDeviceSetting(final Context context, final Object settingValue,
                                       final Callback callback) {
        /* The device setting is not updated here; the value is only read as a string. */
        final String settingStringValue = (String) settingValue;
    }

    /**
     * The query runs inside a Callable on the shared setting-change executor, off the caller's
     * thread. Because submit returns a ListenableFuture, callers can attach callbacks to it.
     */
    public final ListenableFuture<String> getDeviceSettingValue(final Context context) {
        Log.i(TAG, "Received call to get the device browser preference value.");
        final Callable<String> browserPreferenceGetValueTask;
        browserPreferenceGetValueTask = new Callable<String>() {
            @Override
            public String call() throws Exception {
                Log.i(TAG, "Getting Browser Prefs value from Alexa Settings Cache");
                // The result may be null or empty when nothing is stored; the read callback treats
                // both as no selection.
                String result = AlexaSettings.Device.getString(context.getContentResolver(),
                        getAlexaSettingKey());
                return result;
            }
        };
        return SettingChangeExecutorService.SETTING_CHANGE_TASK_EXECUTOR_SERVICE.submit(browserPreferenceGetValueTask);
    }
}
