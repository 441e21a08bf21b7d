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
}
