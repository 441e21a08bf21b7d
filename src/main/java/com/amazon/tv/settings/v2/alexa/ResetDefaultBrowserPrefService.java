/*
 * Clears the default web browser preference when it receives its reset action, by writing a null
 * value for that setting through AlexaSettingsWriter. The write runs asynchronously and its result
 * is only logged.
 */
package com.amazon.tv.settings.v2.alexa;

import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.amazon.tv.settings.v2.alexa.model.Setting;
import com.amazon.tv.settings.v2.util.Utils;

public class ResetDefaultBrowserPrefService extends JobIntentService {
    private static final String TAG = Utils.getSafeTag("ResetDefaultBrowserPrefService");

    public final void onHandleWork(Intent intent) {
        if (!"com.amazon.tv.settings.action.RESET_DEFAULT_BROWSER_PREF".equals(intent.getAction())) {
            Log.w(TAG, "Unknown action. Returning.");
            return;
        }

        com.amazon.tv.settings.v2.alexa.AlexaSettingsWriter.Callback callback
                = new com.amazon.tv.settings.v2.alexa.AlexaSettingsWriter.Callback() {
            @Override
            public final void onSettingsWriteComplete(
                    final com.amazon.tv.settings.v2.alexa.model.Setting alexaSetting,
                    final Boolean isWriteSuccess) {
                Log.i(TAG, "Default browser preference cleared. Write Status-" + isWriteSuccess);
            }
        };

        // If the stored value is already absent, the writer returns true without writing.
        Setting browserResetPrefSetting = new Setting("WebBrowser.defaultBrowser", null);
        // Passing false means no metric is recorded and no SettingsUpdated event goes to Alexa for
        // this reset.
        AlexaSettingsWriter.write(getApplicationContext(), callback,
                browserResetPrefSetting, false);
    }
}
