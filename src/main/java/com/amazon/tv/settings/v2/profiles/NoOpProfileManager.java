/*
 * IProfileManager implementation that does nothing. Each lookup returns null or false. Callbacks
 * are answered at once with null or with failure, except in getPrismProfile, whose callback is
 * never called.
 */
package com.amazon.tv.settings.v2.profiles;

import android.util.Log;

import com.amazon.android.amazonprofile.AmazonProfileManager;
import com.amazon.prism.management.callback.ProfileOperationCallback;
import com.amazon.prism.management.responses.GetProfileResponse;
import com.amazon.tv.settings.v2.util.Callback;
import com.amazon.tv.settings.v2.util.Utils;

final class NoOpProfileManager implements IProfileManager {
    private static final String TAG = Utils.getSafeTag(NoOpProfileManager.class.getSimpleName());

    NoOpProfileManager() {
        Log.i(TAG, "Initializing NoOpProfileManager");
    }

    public final AmazonProfileManager getAmazonProfileManager() {
        return null;
    }

    public final String getActiveProfileId() {
        return null;
    }

    public final boolean isProfileIdDefault(String pid) {
        return false;
    }

    /**
     * The callback is dropped, so a caller waiting on it gets no response.
     */
    public final void getPrismProfile(ProfileOperationCallback<GetProfileResponse> callback, String profileId) {
    }

    public final void getProfileAvatarUrl(ProfileAvatarFetchCallback callback) {
        // Called synchronously on the caller's thread, so the callback must not be null.
        callback.onAvatarUrlFetched(null);
    }

    public final String getDefaultProfileId() {
        return null;
    }

    public final void loadDefaultProfileId(Callback<Boolean> callback) {
        // Reports failure at once without loading anything.
        callback.onFailure();
    }

    public final void clearDefaultProfileId() {
    }

    public final String getDefaultProgramId() {
        return null;
    }
}
