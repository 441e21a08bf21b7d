/*
 * Records a package name in the UI uninstall preferences when work arrives with the
 * UI_UNINSTALL_PREF action. It reads the stored uninstalledAppsList set from the
 * UIUninstallSharedPrefs file, adds the name to a copy and writes the copy back asynchronously
 * with apply(). Intents with any other action are logged and dropped.
 */
package com.amazon.systemappuninstalllib.service;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.amazon.systemappuninstalllib.Utils;

import com.amazon.systemappuninstalllib.sharedprefs.UIUninstallSharedPrefs;

import java.util.HashSet;
import java.util.Set;

public class PersistUIUninstallInfoService extends JobIntentService {
    public static final String TAG = Utils.getSafeTag("PersistUIUninstallInfoService");

    @Override
    public final void onHandleWork(final Intent intent) {
        if (!"com.amazon.tv.action.UI_UNINSTALL_PREF".equals(intent.getAction())) {
            Log.w(TAG, "Unknown action. Returning.");
            return;
        }
        final String packageName = intent.getStringExtra("packageName");
        final UIUninstallSharedPrefs uiUninstallSharedPrefs = new UIUninstallSharedPrefs(getApplicationContext());
        Log.i(UIUninstallSharedPrefs.TAG, "Adding package: " + packageName);
        final SharedPreferences sharedPreferences = uiUninstallSharedPrefs.mSharedPreferences;
        final Set<String> stringSet = sharedPreferences.getStringSet("uninstalledAppsList", new HashSet<String>());
        // The set returned by getStringSet must not be changed in place, so the name goes into a
        // fresh copy; adding a name that is already stored leaves the set unchanged.
        final HashSet<String> set = new HashSet<>(stringSet);
        set.add(packageName);
        final SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putStringSet("uninstalledAppsList", set);
        edit.apply();
    }
}
