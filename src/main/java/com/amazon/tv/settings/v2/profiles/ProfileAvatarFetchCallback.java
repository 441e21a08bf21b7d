/*
 * Callback for avatar fetches: receives the avatar URL of the active profile.
 */
package com.amazon.tv.settings.v2.profiles;

public interface ProfileAvatarFetchCallback {
    /** The active profile's avatar URL, or null when it could not be fetched. */
    void onAvatarUrlFetched(String avatarUrl);
}
