/*
 * Runs on the single-thread executor from setupHudButtons and starts the profile request whose
 * response leads, through HudProfileAvatarCallback, to HudProfileAvatarLoad on the main thread.
 */
package com.amazon.tv.settings.v2.hud;

import com.amazon.tv.settings.v2.profiles.ProfileManager;
import com.amazon.tv.settings.v2.profiles.ProfileAvatarResponseCallback;
import com.amazon.tv.settings.v2.profiles.ProfileManagerFactory;

public final class HudProfilesAvatarTask implements Runnable {
    public final HudActivity activity;

    public HudProfilesAvatarTask(HudActivity hudActivity) {
        this.activity = hudActivity;
    }

    @Override
    public final void run() {
        HudProfileAvatarCallback profileAvatarFetchCallback = new HudProfileAvatarCallback(this);
        ProfileManager profileManager = (ProfileManager) ProfileManagerFactory.getInstance().getProfileManager();
        // Captured when the request starts and handed to the response callback together with the
        // manager.
        long currentTimeMillis = System.currentTimeMillis();
        // Requests the profile; the result is delivered to the callback
        profileManager.getPrismProfile(new ProfileAvatarResponseCallback(profileManager, profileAvatarFetchCallback, currentTimeMillis), null);
    }
}
