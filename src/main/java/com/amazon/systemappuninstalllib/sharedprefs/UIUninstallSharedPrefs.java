/*
 * Opens the private ui_systemapp_uninstall_prefs file; callers such as
 * PersistUIUninstallInfoService read and write its uninstalledAppsList set directly through
 * mSharedPreferences.
 */
package com.amazon.systemappuninstalllib.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.systemappuninstalllib.Utils;

public final class UIUninstallSharedPrefs {
    public static final String TAG;
    public final SharedPreferences mSharedPreferences;

    public UIUninstallSharedPrefs(final Context context) {
        this.mSharedPreferences = context.getSharedPreferences("ui_systemapp_uninstall_prefs", 0);
    }

    static {
        TAG = Utils.getSafeTag("UIUninstallSharedPrefs");
    }
}
