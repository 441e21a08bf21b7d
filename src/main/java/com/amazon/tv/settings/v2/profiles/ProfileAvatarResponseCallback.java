/*
 * Turns an asynchronous GetProfileResponse outcome into a single avatar URL for a
 * ProfileAvatarFetchCallback. On success it walks the response's profile, then its avatar, then
 * the "ROUND" URL, and passes the result to the fetch callback. That result is null if any link is
 * missing. It then records the time elapsed since startTime as a timer metric. On failure it
 * records two error counters, one generic and one carrying the exception's sub error code, and
 * passes null, so the fetch callback is called once in either case.
 */
package com.amazon.tv.settings.v2.profiles;

import static com.amazon.tv.settings.v2.profiles.ProfileManager.TAG;
import static com.amazon.tv.settings.v2.util.MinervaMetricHelper.recordCounterMetrics;
import static com.amazon.tv.settings.v2.util.MinervaMetricHelper.recordTimerMetrics;

import android.util.Log;
import android.util.Pair;

import com.amazon.prism.management.callback.ProfileOperationCallback;
import com.amazon.prism.management.data.Avatar;
import com.amazon.prism.management.data.Profile;
import com.amazon.prism.management.exceptions.ProfileOperationException;
import com.amazon.prism.management.responses.GetProfileResponse;

import java.util.Collections;
import java.util.List;

public final class ProfileAvatarResponseCallback implements ProfileOperationCallback<GetProfileResponse> {

    private final ProfileManager profileManager;
    private final ProfileAvatarFetchCallback avatarFetchCallback;
    /**
     * Wall-clock milliseconds taken by whoever created this callback, compared against
     * System.currentTimeMillis(), so both must come from the same clock; started at 1000 and
     * succeeding at 1350 gives a 350 ms timer value.
     */
    private final long startTime;

    public ProfileAvatarResponseCallback(ProfileManager profileManager,
                                         ProfileAvatarFetchCallback avatarFetchCallback,
                                         long startTime) {
        this.profileManager = profileManager;
        this.avatarFetchCallback = avatarFetchCallback;
        this.startTime = startTime;
    }

    @Override
    public void onSuccess(GetProfileResponse response) {
        Log.i(TAG, "Getting prism profile success");

        String avatarUrl = getProfileAvatarUrl(response);
        // The URL is handed over before the timer metric is recorded, and the timer is recorded
        // even when getProfileAvatarUrl returned null.
        avatarFetchCallback.onAvatarUrlFetched(avatarUrl);

        long timeMs = System.currentTimeMillis() - startTime;

        List<Pair<String, String>> metricAttributes = Collections.singletonList(
                Pair.create("profileTimerKey", "ActiveProfileAvatarFetchTime"));
        recordTimerMetrics(profileManager.mContext, "e363k8q3",
                "w2qw/2/06330400",
                "profileTimer",
                timeMs, metricAttributes);

        Log.i(TAG, "Time taken to fetch active profile avatar : " + timeMs + "ms");
    }

    @Override
    public void onFailure(ProfileOperationException exception) {
        Log.e(TAG, "Getting prism profile failed; returning null avatar url", exception);

        List<Pair<String, String>> metricAttributes = Collections.singletonList(
                Pair.create("profileErrorKey", "ActiveProfileAvatarFetchFailed"));
        recordCounterMetrics(profileManager.mContext, "e363k8q3",
                "7xcc/2/07330400", "profileErrorCounter",
                metricAttributes);

        // This second counter in the same bucket is keyed by sub error code; a failure from
        // ProfileManager.getPrismProfile with sub code "AccountNullError" is counted as
        // "GettingPrismProfileFailed_AccountNullError".
        recordCounterMetrics(profileManager.mContext, "e363k8q3",
                "7xcc/2/07330400", "profileErrorCounter",
                Collections.singletonList(Pair.create("profileErrorKey",
                        "GettingPrismProfileFailed_" + exception.getSubErrorCode())));

        avatarFetchCallback.onAvatarUrlFetched(null);
    }

    /**
     * Returns null at the first missing link, and each such path counts
     * ActiveProfileAvatarFetchFailed; a missing profile also counts PrismProfileNotFound.
     */
    private String getProfileAvatarUrl(GetProfileResponse response) {
        Profile prismProfile = response.getProfile();

        if (prismProfile == null) {
            Log.e(TAG, "Prism Profile is null; returning null avatar url");
            recordCounterMetrics(profileManager.mContext, "e363k8q3",
                    "7xcc/2/07330400", "profileErrorCounter",
                    Collections.singletonList(Pair.create("profileErrorKey", "PrismProfileNotFound")));
            recordCounterMetrics(profileManager.mContext, "e363k8q3",
                    "7xcc/2/07330400", "profileErrorCounter",
                    Collections.singletonList(Pair.create("profileErrorKey", "ActiveProfileAvatarFetchFailed")));
            return null;
        }

        Avatar prismProfileAvatar = prismProfile.getAvatar();
        if (prismProfileAvatar == null) {
            Log.e(TAG, "Avatar for profile not found; returning null avatar url");
            recordCounterMetrics(profileManager.mContext, "e363k8q3",
                    "7xcc/2/07330400", "profileErrorCounter",
                    Collections.singletonList(Pair.create("profileErrorKey", "ActiveProfileAvatarFetchFailed")));
            return null;
        }

        // Only the "ROUND" variant is requested; there is no fallback to another shape.
        String avatarUrl = prismProfileAvatar.getUrl("ROUND");
        if (avatarUrl == null) {
            Log.e(TAG, "No round avatar url found for profile; returning null avatar url");
            recordCounterMetrics(profileManager.mContext, "e363k8q3",
                    "7xcc/2/07330400", "profileErrorCounter",
                    Collections.singletonList(Pair.create("profileErrorKey", "ActiveProfileAvatarFetchFailed")));
            return null;
        }

        return avatarUrl;
    }
}
