/*
 * Callback for profile fetches: receives the fetched profile, or null when none was found.
 */
package com.amazon.tv.settings.v2.profiles;

import com.amazon.prism.management.data.EnrolledProfile;

public interface ProfileFetchCallback {
    void onProfileFetched(EnrolledProfile profile);
}
