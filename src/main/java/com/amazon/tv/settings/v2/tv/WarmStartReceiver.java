/*
 * Compares the app's installed version code with the last one cached in
 * ApplicationVersionChecker's preferences. It pushes cards when the two differ or when the
 * st_force_push_cards secure setting is 1. The changed-version path also caches the new code and
 * records a counter metric with the installed version. Both paths clear the force flag after
 * pushing, so one force request causes one push.
 */
package com.amazon.tv.settings.v2.tv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;
import android.util.Pair;

import com.amazon.tv.settings.v2.util.ApplicationVersionChecker;
import com.amazon.tv.settings.v2.util.MinervaMetricHelper;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.Collections;

/** WarmStartReceiver warms up settings and pushes cards when the app version changed. */
public class WarmStartReceiver extends BroadcastReceiver {
    public static final String TAG = Utils.getSafeTag("WarmStartReceiver");

    private static final String SETTINGS_KEY_FORCE_PUSH_CARDS = "st_force_push_cards";
    private static final int SETTINGS_DISABLED = 0;
    private static final int SETTINGS_ENABLED = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "WarmStartReceiver: warming up settings");
        ApplicationVersionChecker appVersionChecker = new ApplicationVersionChecker(context);
        // Read before the version check; an unset value counts as disabled.
        int isForcePushCardsEnabled =
                Settings.Secure.getInt(
                        context.getContentResolver(),
                        SETTINGS_KEY_FORCE_PUSH_CARDS,
                        SETTINGS_DISABLED);

        // Compare the cached version code with the installed one and cache the new one if it changed
        SharedPreferences preferences = appVersionChecker.mPreferences;
        // A missing cache reads as 0, so the first run counts as an update for any non-zero
        // installed version code.
        int cachedVersionCode = preferences.getInt("version_code", 0);
        PackageInfo packageInfo = appVersionChecker.mPackageInfo;
        // Any difference counts, so a downgrade also triggers a push; e.g. cached 12 and installed
        // 11 gives true.
        boolean isApplicationVersionUpdated = packageInfo.versionCode != cachedVersionCode;
        if (isApplicationVersionUpdated) {
            // The new code is cached before pushing; apply() persists asynchronously, so the
            // receiver is not blocked on disk.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("version_code", packageInfo.versionCode);
            editor.apply();
            Log.i(TAG, "Updating cards");
            Utils.startCardPushService(context);
            // disable force pushCards
            Settings.Secure.putInt(
                    context.getContentResolver(), SETTINGS_KEY_FORCE_PUSH_CARDS, SETTINGS_DISABLED);

            // Report the installed version of the Settings apk
            Context mmmcContext = context.getApplicationContext();
            // For the metric, the version code is read again from the application context's own
            // package; NameNotFoundException is rethrown unchecked.
            int versionCode;
            try {
                PackageInfo versionInfo =
                        mmmcContext
                                .getPackageManager()
                                .getPackageInfo(mmmcContext.getPackageName(), 0);
                versionCode = versionInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException(e);
            }
            MinervaMetricHelper.recordCounterMetrics(
                    context,
                    "wvdtkq44",
                    "19nl/2/03330460",
                    "warmStartCounter",
                    Collections.singletonList(
                            Pair.create(
                                    "settingsOtaVersion",
                                    Integer.toString(versionCode))));
        } else if (isForcePushCardsEnabled == SETTINGS_ENABLED) {
            // Reached only when the version code is unchanged and the flag is exactly 1; any other
            // flag value is left as it is.
            Log.i(TAG, "Updating cards");
            Utils.startCardPushService(context);
            // disable force pushCards
            Settings.Secure.putInt(
                    context.getContentResolver(), SETTINGS_KEY_FORCE_PUSH_CARDS, SETTINGS_DISABLED);
        }
    }
}
