/*
 * Sends install and inconsistency-fix requests to an RRO service in another package by starting it
 * with an explicit intent that carries the locale and reason as string extras. Both methods build
 * their intent the same way, log the request, and use startForegroundService on API 26 and up or
 * startService below. The boolean they return only says whether starting the service threw, not
 * whether the work later succeeded. The only state shared between calls is the application Context
 * captured at construction.
 */
package com.amazon.storage.rro.client.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.amazon.storage.rro.Utils;
import com.amazon.storage.rro.client.models.InstallReason;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A client for interacting with the RRO Package Manager. This class handles the
 * communication between other components and the RRO service, providing a clean
 * interface for RRO operations.
 */
public final class RROServiceClient {

    public static final String TAG = Utils.getSafeTag("RROServiceClient");

    public final Context mContext;

    public RROServiceClient(Context context) {
        // The application context is stored so that the client does not keep the caller's own
        // component context alive.
        this.mContext = context.getApplicationContext();
    }


    public final boolean installRROsForLanguage(Locale locale, InstallReason installReason) {
        String requestMessage = "Submitting a request for installing RRO supported packages for" +
                " locale=" + locale +  " with reason=" + installReason.toString();
        Log.i(TAG, requestMessage);

        try {
            Intent intent = new Intent("com.amazon.storage.rro.action.INSTALL_RROS");
            intent.setPackage("com.amazon.tv.settings.v2");

            // toLanguageTag gives BCP 47 form, so Locale("pt", "BR") is sent as "pt-BR" rather
            // than toString's "pt_BR".
            intent.putExtra("locale_language", locale.toLanguageTag());
            // The enum has no toString override, so the constant name is sent, for example
            // "LOCALE_CHANGE".
            intent.putExtra("install_reason", installReason.toString());

            // From Android O, background apps cannot start services with startService, so the
            // foreground variant is used, and the receiving service must then call startForeground
            // promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(intent);
            } else {
                mContext.startService(intent);
            }
            Log.i(TAG, "RRO installation request sent successfully");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Error sending RRO installation request", e);
            return false;
        }
    }

    public final boolean fixInconsistentRROsForLanguage(Locale locale,
                                                  InstallReason installReason,
                                                  List<String> priorityPackages) {
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("Submitting a request for fixing RRO supported packages for")
                .append(" locale=").append(locale)
                .append(" with reason=").append(installReason.toString());

        // A null list and an empty list are handled alike: neither one is logged or sent as an
        // extra.
        if (priorityPackages != null && !priorityPackages.isEmpty()) {
            logMessage.append(" with priority packages=").append(priorityPackages);
        }

        Log.i(TAG, logMessage.toString());

        try {
            Intent intent = new Intent("com.amazon.storage.rro.action.FIX_INCONSISTENT_RROS");
            intent.setPackage("com.amazon.tv.settings.v2");

            intent.putExtra("locale_language", locale.toLanguageTag());
            intent.putExtra("install_reason", installReason.toString());

            if (priorityPackages != null && !priorityPackages.isEmpty()) {
                // The list is copied into a new ArrayList because putStringArrayListExtra accepts
                // only an ArrayList, not any List.
                intent.putStringArrayListExtra("priority_package_names",
                        new ArrayList<>(priorityPackages));
            }


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(intent);
            } else {
                mContext.startService(intent);
            }
            Log.i(TAG, "RRO inconsistency fix request sent successfully");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Error sending RRO inconsistency fix request", e);
            return false;
        }
    }
}
