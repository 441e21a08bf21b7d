// Stand-in for com.amazon.dcp.ota.OTAController (device/platform library, absent here): only the members this app calls.
package com.amazon.dcp.ota;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OTAController {
    // Apps whose OTA updates are blocked, kept in this app's preferences so a block can be read back.
    private static final String PREFS = "ota_controller_blocked_apps";
    private static final String KEY_BLOCKED = "blocked";
    private final SharedPreferences mPrefs;

    public OTAController(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private synchronized Set<String> blocked() {
        return new HashSet<>(mPrefs.getStringSet(KEY_BLOCKED, new HashSet<String>()));
    }

    public synchronized void blockApp(String packageName) throws OTAUnavailableException {
        Set<String> apps = blocked();
        apps.add(packageName);
        mPrefs.edit().putStringSet(KEY_BLOCKED, apps).commit();
    }

    public synchronized void unblockApp(String packageName) throws OTAUnavailableException {
        Set<String> apps = blocked();
        apps.remove(packageName);
        mPrefs.edit().putStringSet(KEY_BLOCKED, apps).commit();
    }

    public boolean isAppBlocked(String packageName) throws OTAUnavailableException {
        return blocked().contains(packageName);
    }

    public List<String> getAllBlockedApps() throws OTAUnavailableException {
        return new ArrayList<>(blocked());
    }
}
