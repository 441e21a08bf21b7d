/*
 * Logs whether an Alexa default-browser write succeeded, under the receiver's tag, and takes no
 * other action on failure.
 */
package com.amazon.tv.settings.v2.tv.preferences;

import android.util.Log;

import com.amazon.tv.settings.v2.alexa.AlexaSettingsWriter;
import com.amazon.tv.settings.v2.alexa.model.Setting;

public final class DefaultBrowserWriteCallback implements AlexaSettingsWriter.Callback {

    @Override
    public final void onSettingsWriteComplete(Setting setting, Boolean isWriteSuccess) {
        Log.i(DefaultBrowserChangeReceiver.TAG, "Settings changed; IsSuccessful:"+isWriteSuccess);
    }
}
