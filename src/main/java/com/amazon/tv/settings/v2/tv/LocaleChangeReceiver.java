package com.amazon.tv.settings.v2.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.storage.rro.client.RROInstallationStateObserver;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.Locale;

/**
 * This class is responsible for receiving the locale change intents and calling various operations
 * to ensure that the components of the system app are correctly localized.
 */
public class LocaleChangeReceiver extends BroadcastReceiver {
    public static final String TAG = Utils.getSafeTag("LocaleChangeReceiver");

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Log.i(TAG, "Received locale change intent");

        // If RRO related features are supported, run the RRO specific workflow.
        if (com.amazon.storage.rro.Utils.isRROInstallationFeatureSupported(context)) {
            Log.i(TAG, "RRO feature supported, running RRO specific locale change workflows.");
            Locale changedLocale = com.amazon.storage.rro.Utils.getSelectedLocale(context);
            RROInstallationStateObserver stateObserver = new RROInstallationStateObserver(context);
            // Checks whether the last overlay installation succeeded for this package and the
            // newly selected locale.
            boolean isInstallationSuccessForCurrentConfig =
                    stateObserver.isLastInstallationForPackageAndLocaleSuccess("com.amazon.tv.settings.v2", changedLocale);
            if (isInstallationSuccessForCurrentConfig) {
                Log.i(TAG, "Installation seems to be stable, running locale change workflows.");
                // The application context is used because it outlives this onReceive call.
                Utils.startLocaleChangeWorkflows(context.getApplicationContext());
            } else {
                Log.i(TAG, "Previous locale installation was not successful, delegating to RRO Locale change receiver.");
                // Instead of handling it ourselves, just delegate it to RRO's locale receiver.
                com.amazon.storage.rro.LocaleChangeReceiver lcr = new com.amazon.storage.rro.LocaleChangeReceiver();
                // The delegate runs inside this same onReceive call, with the application context
                // and the original intent unchanged.
                lcr.onReceive(context.getApplicationContext(), intent);
            }
        } else {
            Log.i(TAG, "RRO Feature not supported, running the default locale change workflows.");
            Utils.startLocaleChangeWorkflows(context.getApplicationContext());
        }
    }
}
