/*
 * Accepts default-browser change broadcasts and checks the browser name extra against an allowed
 * list. A valid name is written to the "WebBrowser.defaultBrowser" Alexa setting, and
 * DefaultBrowserWriteCallback only logs the result. BrowserPreference reads back this key and
 * these names, so this list and its value map must stay in step.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.tv.settings.v2.alexa.AlexaSettingsWriter;
import com.amazon.tv.settings.v2.alexa.model.Setting;
import com.amazon.tv.settings.v2.util.Utils;
import com.google.common.collect.ImmutableList;

/**
 * Broadcast receiver to listen to default browser change intent.
 */
public class DefaultBrowserChangeReceiver extends BroadcastReceiver {
    public static final String TAG = Utils.getSafeTag(
            DefaultBrowserChangeReceiver.class.getSimpleName());

    public static final ImmutableList<String> VALID_BROWSERS_LIST =
            ImmutableList.<String>builder().add("firefox").add("silk").build();
    public final DefaultBrowserWriteCallback alexaSettingsCallback = new DefaultBrowserWriteCallback();
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Any other action is ignored; an intent with a null action also returns here.
        if (!"com.amazon.tv.default.browser".equals(intent.getAction())){
            return;
        }
        final String browserName = intent.getStringExtra("DefaultBrowser");
        Log.i(TAG, "Default Browser change broadcast received");
        // Null, empty or unlisted names, such as "chrome", are rejected, and nothing is written.
        final boolean legalDefaultBrowserValue = !TextUtils.isEmpty(browserName) && VALID_BROWSERS_LIST.contains(browserName);
        if (!legalDefaultBrowserValue) {
            Log.e(TAG, "Illegal default browser name received; BrowserName="+browserName);
            return;
        }
        final Setting defaultBrowserSetting =
                new Setting("WebBrowser.defaultBrowser", browserName);

        AlexaSettingsWriter.write(context, alexaSettingsCallback, defaultBrowserSetting, true);
    }
}
