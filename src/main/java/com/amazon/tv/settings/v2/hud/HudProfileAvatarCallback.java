package com.amazon.tv.settings.v2.hud;

import com.amazon.tv.settings.v2.profiles.ProfileAvatarFetchCallback;

/**
 * Holds the task so the avatar load can reach the activity.
 */
public final class HudProfileAvatarCallback implements ProfileAvatarFetchCallback {
    public final HudProfilesAvatarTask task;

    public HudProfileAvatarCallback(HudProfilesAvatarTask hudProfilesAvatarTask) {
        this.task = hudProfilesAvatarTask;
    }

    /** Loads the avatar into the profiles button on the main thread; without a URL the default stays. */
    @Override
    public void onAvatarUrlFetched(String avatarUrl) {
        if (avatarUrl != null) {
            this.task.activity.runOnUiThread(new HudProfileAvatarLoad(this, avatarUrl));
        }
    }
}
