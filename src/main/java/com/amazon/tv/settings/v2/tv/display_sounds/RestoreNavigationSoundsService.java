/*
 * Reapplies the navigation sounds setting stored for the active profile. JobIntentService runs
 * onHandleWork on a background thread. The method ignores intents without the restore action, gets
 * the active profile id, reads that profile's NAVIGATION_SOUNDS entry, and passes its integer
 * value to the setting handler with UpdateMode.SERVICE. If the profile id or the stored entry is
 * missing, it returns early and changes nothing.
 */
package com.amazon.tv.settings.v2.tv.display_sounds;

import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.amazon.tv.settings.v2.database.settingtable.SettingEntity;
import com.amazon.tv.settings.v2.profiles.ProfileManager;
import com.amazon.tv.settings.v2.profiles.ProfileManagerFactory;
import com.amazon.tv.settings.v2.profiles.ProfileSettingHelper;
import com.amazon.tv.settings.v2.settinghandler.SettingHandlerFactory;
import com.amazon.tv.settings.v2.settinghandler.SettingKey;
import com.amazon.tv.settings.v2.settinghandler.UpdateMode;
import com.amazon.tv.settings.v2.util.Utils;

public final class RestoreNavigationSoundsService extends JobIntentService {

    public static final String TAG =
            Utils.getSafeTag("RestoreNavigationSoundsService");

    @Override
    public final void onHandleWork(final Intent intent) {
        if (!"com.amazon.avls.NAVIGATION_SOUNDS_RESTORE".equals(intent.getAction())) {
            Log.w(TAG, "Unknown action. Returning.");
            return;
        }

        final ProfileManager profileManager =
                (ProfileManager)ProfileManagerFactory
                        .getInstance()
                        .getProfileManager();
        String activeProfileId = profileManager.getActiveProfileId();
        if (activeProfileId == null) {
            Log.w(TAG, "Active profile id is null; aborting");
            return;
        }
        SettingEntity navSoundsState =
                ProfileSettingHelper.getProfileSetting(
                        SettingKey.NAVIGATION_SOUNDS.name(), activeProfileId);

        if (navSoundsState == null) {
            Log.e(TAG, "Navigation Sounds state not found for active profile; aborting");
            return;
        }

        // The stored value must be a decimal integer string: "1" becomes 1, while a non-numeric
        // value makes parseInt throw NumberFormatException before the handler is called.
        int navSoundsOn = Integer.parseInt(navSoundsState.value);
        SettingHandlerFactory.getInstance()
                .getHandler(SettingKey.NAVIGATION_SOUNDS)
                .updateSettingAsync(getApplicationContext(), navSoundsOn,
                        UpdateMode.SERVICE, null);
    }
}
