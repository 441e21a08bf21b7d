/*
 * On a wake-up broadcast, logs the event and hands off to CookieConsentUtils, which either shows
 * the cookie consent dialog or sets the APS flags.
 */
package com.amazon.tv.settings.v2.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.tv.settings.v2.tv.preferences.privacy.CookieConsentUtils;
import com.amazon.tv.settings.v2.util.Utils;

/**
 * WakeUpReceiver handles the wake up event of the device.
 */
public class WakeUpReceiver extends BroadcastReceiver {
    public static final String TAG = Utils.getSafeTag("WakeUpReceiver");

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The intent's action is not checked, so any intent delivered here triggers this.
        Log.i(TAG, "Wake up event received");
        //Shows the cookie consent dialog if needed, otherwise sets the APS flags
        CookieConsentUtils.triggerDialogOrSetApsFlags(context);
    }
}
