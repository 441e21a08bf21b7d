/*
 * Keeps the set of auto-uninstalled package names under uninstalledAppsList in the
 * auto_uninstall_prefs file. add and remove each read the stored set, change a copy and write it
 * back with apply().
 */
package com.amazon.systemappuninstalllib.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.systemappuninstalllib.Utils;

import java.util.HashSet;
import java.util.Set;

public final class AutoUninstallSharedPrefs {
    public static final String TAG = Utils.getSafeTag("AutoUninstallSharedPrefs");
    public final SharedPreferences mSharedPreferences;

    /**
     * Removing a name that is not stored still writes back the same set.
     */
    public final void remove(final String s) {
        Log.i(TAG, "removing package: " + s);
        final Set<String> stringSet = this.mSharedPreferences.getStringSet("uninstalledAppsList", new HashSet<String>());
        final HashSet<String> set = new HashSet<>(stringSet);
        set.remove(s);
        final SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putStringSet("uninstalledAppsList", set);
        edit.apply();
    }

    public final void add(final String s) {
        Log.i(TAG, "Adding package: " + s);
        final Set<String> stringSet = this.mSharedPreferences.getStringSet("uninstalledAppsList", new HashSet<String>());
        final HashSet<String> set = new HashSet<>(stringSet);
        set.add(s);
        final SharedPreferences.Editor edit = this.mSharedPreferences.edit();
        edit.putStringSet("uninstalledAppsList", set);
        edit.apply();
    }

    public AutoUninstallSharedPrefs(final Context context) {
        // Mode 0 is Context.MODE_PRIVATE. The key matches the one in the UI uninstall file, but
        // the separate file keeps the two lists apart.
        this.mSharedPreferences = context.getSharedPreferences("auto_uninstall_prefs", 0);
    }
}
