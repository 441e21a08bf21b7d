/*
 * Reads and writes the per-profile string flag CRED_LOCKER_FLAG for the calling profile, and sends
 * package-restricted broadcasts to the wifilocker package to upload or delete Wi-Fi credentials.
 * setCredentialLockerEnabled stores "true" or "false". The async enable and disable helpers do the
 * write, broadcast and metric off the main thread.
 */
package com.amazon.tv.settings.v2.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.amazon.android.os.MultipleProfileHelper;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.tv.settingslib.metrics.MetricsReporter;

public final class CredentialLockerUtility {
    private static final String TAG = Utils.getSafeTag(CredentialLockerUtility.class.getSimpleName());

    public static boolean isCredentialLockerEnabled(final Context context) {
        final int callingUser = MultipleProfileHelper.getCallingProfileId();
        final String credLockerEnabledString = MultipleProfileHelper.getStringForProfile(
                context.getApplicationContext().getContentResolver(),
                "CRED_LOCKER_FLAG",
                callingUser);

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "isCredentialLockerEnabled: " + credLockerEnabledString);
        }

        // parseBoolean gives true only for "true", ignoring case, so a missing flag or null reads
        // as disabled.
        return Boolean.parseBoolean(credLockerEnabledString);
    }

    public static boolean isCredentialLockerValueSet(final Context context) {
        final int callingUser = MultipleProfileHelper.getCallingProfileId();
        final String credLockerEnabledString = MultipleProfileHelper.getStringForProfile(
                context.getApplicationContext().getContentResolver(),
                "CRED_LOCKER_FLAG",
                callingUser);

        // Both null and the literal text "null" count as unset. isCredentialLockerEnabled returns
        // false for unset and for explicitly disabled alike, so this is the only way to tell the
        // two apart.
        return credLockerEnabledString != null && !credLockerEnabledString.equals("null");
    }
    public static void setCredentialLockerEnabled(final Context context, final boolean enabled) {
        final int callingUser = MultipleProfileHelper.getCallingProfileId();

        MultipleProfileHelper.putStringForProfile(
                context.getContentResolver(),
                "CRED_LOCKER_FLAG",
                Boolean.toString(enabled),
                callingUser);

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "setCredentialLockerEnabled to: " + enabled);
        }
    }

    /** The locker can be offered only where the Wi-Fi locker app is installed. */
    public static boolean isCredentialLockerAllowed(final Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.amazon.wifilocker", 0);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Confirmed removal: the saved credentials of this profile are deleted from the locker. */
    public static void disableWifiLockerFile(final Context context) {
        deleteCredentials(context);
    }

    /** How many times this profile removed the locker (profile setting WIFI_LOCKER_REMOVE_COUNT). */
    public static int getWifiLockerRemoveCount(final Context context) {
        final String count = MultipleProfileHelper.getStringForProfile(
                context.getApplicationContext().getContentResolver(),
                "WIFI_LOCKER_REMOVE_COUNT",
                MultipleProfileHelper.getCallingProfileId());
        try {
            return count == null ? 0 : Integer.parseInt(count);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void setWifiLockerRemoveCount(final int count, final Context context) {
        MultipleProfileHelper.putStringForProfile(
                context.getContentResolver(),
                "WIFI_LOCKER_REMOVE_COUNT",
                Integer.toString(count),
                MultipleProfileHelper.getCallingProfileId());
    }

    public static void uploadAllCredentials(final Context context) {
        final Intent intent = new Intent("com.amazon.wifilocker.UPLOAD_CREDENTIALS");
        // setPackage limits delivery to receivers inside that package.
        intent.setPackage("com.amazon.wifilocker");

        context.sendBroadcast(intent);
    }

    public static void enableCredentialLockerAsync(final Context context) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // The flag is written before the upload broadcast is sent and before the metric is
                // logged.
                setCredentialLockerEnabled(context, true);

                uploadAllCredentials(context);

                MetricsReporter.logCounterMetric(context, "wifi_locker_popup_enable");

                Log.i(TAG, "Enabled credential locker");
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void disableCredentialLockerAsync(final Context context) {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                setCredentialLockerEnabled(context, false);

                MetricsReporter.logCounterMetric(context, "wifi_locker_popup_disable");

                Log.i(TAG, "Disabled credential locker");
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void deleteCredentials(final Context context) {
        // Any exception, including one from the account manager, is caught and logged at wtf
        // level, so callers never see a failure.
        try {
            final MAPAccountManager accountManager = new MAPAccountManager(context);
            final int profileId = MultipleProfileHelper.getCallingProfileId();
            final String amazonAccount = accountManager.getAccount();
            final Intent intent = new Intent("com.amazon.wifilocker.DELETE_CREDENTIALS");
            intent.setPackage("com.amazon.wifilocker");
            // The profile id and account extras tell the receiver whose credentials to delete.
            intent.putExtra("profile_id", profileId);
            intent.putExtra("account", amazonAccount);

            context.sendBroadcast(intent);

            Log.i(TAG, "Sent broadcast to delete WiFi credentials for profile id " +
                    profileId + ", account: " + amazonAccount);
        } catch (final Exception e) {
            Log.wtf(TAG, "Exception sending Intent to delete wifi credentials", e);
        }
    }
}
