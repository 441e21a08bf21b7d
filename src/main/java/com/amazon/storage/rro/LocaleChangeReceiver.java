package com.amazon.storage.rro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.storage.rro.client.internal.RROServiceClient;
import com.amazon.storage.rro.client.models.InstallReason;

/**
 * On a locale change, asks RROService to install the overlays of every RRO-capable package for the new locale.
 */
public class LocaleChangeReceiver extends BroadcastReceiver {
    public static final String TAG = Utils.getSafeTag("LocaleChangeReceiver");

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.i(TAG, "Locale changed (" + intent.getAction() + "), installing overlays");
        new RROServiceClient(context).installRROsForLanguage(Utils.getSelectedLocale(context),
                InstallReason.LOCALE_CHANGE);
    }
}
