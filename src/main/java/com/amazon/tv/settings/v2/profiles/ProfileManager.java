/*
 * Resolves the device's account id, default program id, profile id and access token, and uses them
 * to call the profile service asynchronously. getPrismProfile and loadDefaultProfileId check the
 * same chain in order: account, then program, then token (getPrismProfile also checks the profile
 * id between program and token). Any failure in that chain goes to the callback's onFailure with
 * status 500 and a sub error code instead of being thrown. getAccessToken blocks for up to five
 * seconds and reports failures as strings starting with "ActorAccessTokenError_", which both
 * callers detect. The default profile id is cached in mDefaultProfileId and persisted in
 * SharedPreferences under "default_profile_id".
 */
package com.amazon.tv.settings.v2.profiles;

import static com.amazon.tv.settings.v2.util.MinervaMetricHelper.recordCounterMetrics;
import static com.amazon.tv.settings.v2.util.MinervaMetricHelper.recordTimerMetrics;
import static com.amazon.tv.settings.v2.util.Utils.inChildProfile;
import static org.apache.commons.lang3.StringUtils.isEmpty;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.amazon.android.amazonprofile.AmazonProfileManager;
import com.amazon.android.amazonprofile.Profile;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.MultipleAccountManager;
import com.amazon.identity.auth.device.api.TokenKeys;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.amazon.prism.management.callback.ProfileOperationCallback;
import com.amazon.prism.management.data.EnrolledProfile;
import com.amazon.prism.management.exceptions.ProfileOperationException;
import com.amazon.prism.management.requests.AuthProof;
import com.amazon.prism.management.requests.GetProfileRequest;
import com.amazon.prism.management.requests.ListEnrolledProfilesRequest;
import com.amazon.prism.management.requests.RequestContext;
import com.amazon.prism.management.responses.GetProfileResponse;
import com.amazon.prism.management.responses.ListEnrolledProfilesResponse;
import com.amazon.tv.settings.v2.util.Callback;
import com.amazon.tv.settings.v2.util.Utils;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.Getter;

public final class ProfileManager implements IProfileManager {

    public static final String TAG = Utils.getSafeTag("ProfileManager");
    /**
     * 5000 ms; bounds how long getAccessToken blocks its calling thread waiting for the token
     * result.
     */
    public static final long ACCESS_TOKEN_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(5);

    /**
     * Public so ProfileAvatarResponseCallback can use it when recording metrics.
     */
    public final Context mContext;

    @Getter
    public final AmazonProfileManager mAmazonProfileManager;

    public AmazonProfileManager getAmazonProfileManager() {
        return mAmazonProfileManager;
    }

    public final com.amazon.prism.management.ProfileManager mPrismProfileManger;

    public final MAPAccountManager mAccountManager;

    public final TokenManagement mTokenManagement;

    public final PrismRequestFactory mPrismRequestFactory;

    public final SharedPreferences mSharedPreferences;

    /**
     * In-memory copy of the default profile id; it is set by loadDefaultProfileId and lazily by
     * getDefaultProfileId, and null means no id has been found yet.
     */
    public String mDefaultProfileId;

    public ProfileManager(final Context context, final AmazonProfileManager amazonProfileManager,
            final com.amazon.prism.management.ProfileManager prismProfileManager,
            final MAPAccountManager mapAccountManager, final TokenManagement tokenManagement,
            final PrismRequestFactory prismRequestFactory, final SharedPreferences sharedPreferences) {
        Log.i(TAG, "Initializing ProfileManager");
        mContext = context;
        mAmazonProfileManager = amazonProfileManager;
        mPrismProfileManger = prismProfileManager;
        mAccountManager = mapAccountManager;
        mTokenManagement = tokenManagement;
        mPrismRequestFactory = prismRequestFactory;
        mSharedPreferences = sharedPreferences;
    }

    /**
     * Checks memory first, then preferences. A null read from preferences is not remembered, so
     * every call reads preferences again until loadDefaultProfileId stores an id.
     */
    public String getDefaultProfileId() {
        if (mDefaultProfileId != null) {
            return mDefaultProfileId;
        }

        mDefaultProfileId = mSharedPreferences.getString("default_profile_id", null);

        if (mDefaultProfileId == null) {
            Log.i(TAG, "Default profile id is null");
        }

        return mDefaultProfileId;
    }

    @Override
    public String getActiveProfileId() {
        // Active profiles are looked up per program, so without a default program there is nothing
        // to look up.
        String defaultProgramId = mAmazonProfileManager.getDefaultProgramIdOnDevice();
        if (defaultProgramId == null) {
            Log.e(TAG, "Default program id is null; returning null profile id");
            return null;
        }

        String activeProfileId = getActiveProfileId(defaultProgramId);

        if (activeProfileId == null) {
            Log.i(TAG, "Active profile id is null");
        }

        return activeProfileId;
    }

    /**
     * Takes the program id as a parameter so getPrismProfile can reuse the one it already fetched.
     * A miss counts ActiveProfileNotFound and returns null.
     */
    public String getActiveProfileId(final String defaultProgramId) {
        Profile activeProfile = mAmazonProfileManager.getActiveProfileForProgramId(defaultProgramId);
        if (activeProfile == null) {
            Log.e(TAG, "Active profile not found, returning null profile id");

            List<Pair<String, String>> metricAttributes = Collections.singletonList(
                    Pair.create("profileErrorKey", "ActiveProfileNotFound"));
            recordCounterMetrics(mContext, "e363k8q3",
                    "7xcc/2/07330400", "profileErrorCounter",
                    metricAttributes);
            return null;
        }

        return activeProfile.getProfileId();
    }

    /**
     * Returns the access token, or a string starting with "ActorAccessTokenError_" when it could not be fetched.
     */
    @SuppressLint("DefaultLocale")
    public String getAccessToken(final String accountId) {
        // The getToken result is waited on with a timeout, which makes this call synchronous and
        // stalls the caller for up to ACCESS_TOKEN_TIMEOUT_MS.
        try {
            Bundle resultBundle = mTokenManagement.getToken(
                    accountId,
                    TokenKeys.getAccessTokenKeyForPackage(mContext.getPackageName()),
                    null,
                    null).get(ACCESS_TOKEN_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            // A missing or empty "value_key" takes the error path. The returned string then embeds
            // the bundle's error message, which becomes "ActorAccessTokenError_null" when the
            // message is absent, because Java concatenation renders null that way.
            String accessToken = resultBundle.getString("value_key");
            if (isEmpty(accessToken)) {
                List<Pair<String, String>> metricAttributes = Collections.singletonList(
                        Pair.create("profileErrorKey", "ActorAccessTokenNull"));
                recordCounterMetrics(mContext, "e363k8q3",
                        "7xcc/2/07330400", "profileErrorCounter",
                        metricAttributes);

                String errorMessage = resultBundle.getString(
                        "com.amazon.map.error.errorMessage");
                // Bundle.getInt yields 0 when the error code key is absent, so a logged
                // error_code=0 may mean no code was supplied.
                Log.e(TAG, String.format("Received empty access token, with error: %s (error_code=%d)",
                        errorMessage, resultBundle.getInt("com.amazon.map.error.errorCode")));
                return "ActorAccessTokenError_" + errorMessage;
            } else {
                Log.i(TAG, "Successfully received access token!");
                return accessToken;
            }
        } catch (MAPCallbackErrorException e) {
            List<Pair<String, String>> metricAttributes = Collections.singletonList(
                    Pair.create("profileErrorKey", "ActorAccessTokenFetchException"));
            recordCounterMetrics(mContext, "e363k8q3",
                    "7xcc/2/07330400", "profileErrorCounter",
                    metricAttributes);

            Bundle errorBundle = e.getErrorBundle();
            if (errorBundle != null) {
                String errorMessage = errorBundle.getString("com.amazon.map.error.errorMessage");
                Log.e(TAG, String.format("Failed to retrieve private key: %s (error_code=%d)",
                        errorMessage, errorBundle.getInt("com.amazon.map.error.errorCode")));
                return "ActorAccessTokenError_" + errorMessage;
            } else {
                Log.e(TAG, "Got null error bundle in MAPCallbackErrorException");
                return "ActorAccessTokenError_NullError";
            }
        } catch (TimeoutException e) {
            List<Pair<String, String>> metricAttributes = Collections.singletonList(
                    Pair.create("profileErrorKey", "ActorAccessTokenFetchTimeoutException"));
            recordCounterMetrics(mContext, "e363k8q3",
                    "7xcc/2/07330400", "profileErrorCounter",
                    metricAttributes);

            Log.e(TAG, "Timeout exception occurred getting access token", e);
            return "ActorAccessTokenError_TimeoutError";
        } catch (Exception e) {
            List<Pair<String, String>> metricAttributes = Collections.singletonList(
                    Pair.create("profileErrorKey", "ActorAccessTokenFetchException"));
            recordCounterMetrics(mContext, "e363k8q3",
                    "7xcc/2/07330400", "profileErrorCounter",
                    metricAttributes);

            Log.e(TAG, "Exception getting access token", e);
            return "ActorAccessTokenError_Error";
        }

    }

    /**
     * In a child profile the token must belong to the account mapped to profile 0 rather than the
     * current account. Either lookup may return null, which both request methods treat as "Account
     * not found".
     */
    public String getAccountId() {
        String accountId;
        if (inChildProfile(mContext)) {
            Log.i(TAG, "user in child profile; using primary account id");
            MultipleAccountManager multipleAccountManager = new MultipleAccountManager(mContext);
            MultipleAccountManager.PrimaryUserMappingType primaryMappingType =
                    MultipleAccountManager.PrimaryUserMappingType.createPrimaryMappingForProfile(0);
            accountId = multipleAccountManager.getAccountForMapping(primaryMappingType);
        } else {
            accountId = mAccountManager.getAccount();
        }

        return accountId;
    }

    /**
     * A null profileId means "use the active profile". Early failures call onFailure synchronously
     * before this method returns, while a dispatched request reports later through
     * getProfileAsync.
     */
    public void getPrismProfile(
            final ProfileOperationCallback<GetProfileResponse> callback,
            final String profileId) {
        String accountId = getAccountId();
        if (accountId == null) {
            Log.e(TAG, "Account not found; aborting");
            callback.onFailure(
                    new ProfileOperationException(
                            "Account not found",
                            500,
                            "AccountNullError"));
            return;
        }

        String defaultProgramId = mAmazonProfileManager.getDefaultProgramIdOnDevice();
        if (defaultProgramId == null) {
            Log.e(TAG, "Default program id is null; aborting");
            callback.onFailure(
                    new ProfileOperationException(
                            "Default program id is null",
                            500,
                            "DefaultProgramNullError"));
            return;
        }

        // Resolved only when no profile id was supplied, reusing the program id checked above.
        String finalProfileId = profileId;
        if (finalProfileId == null) {
            finalProfileId = getActiveProfileId(defaultProgramId);
            if (finalProfileId == null) {
                Log.e(TAG, "Active profile id is null; aborting");
                callback.onFailure(
                        new ProfileOperationException(
                                "Active profile id is null",
                                500,
                                "ActiveProfileNullError"));
                return;
            }
        }

        String accessToken = getAccessToken(accountId);
        if (isEmpty(accessToken)) {
            Log.e(TAG, "Access token is null; aborting");
            callback.onFailure(
                    new ProfileOperationException(
                            "Access token is null; aborting",
                            500,
                            "AccessTokenNullError"));
            return;
        }

        // The whole error string becomes the sub error code; ProfileAvatarResponseCallback then
        // counts, for example, "GettingPrismProfileFailed_ActorAccessTokenError_TimeoutError".
        if (accessToken.contains("ActorAccessTokenError_")) {
            Log.e(TAG, "Access token is not valid; aborting");
            callback.onFailure(
                    new ProfileOperationException(
                            "Access token is not valid; aborting",
                            500,
                            accessToken));
            return;
        }

        try {
            // Each request gets a fresh random UUID as its request id, and the proof pairs the
            // resolved account id with its token.
            GetProfileRequest getProfileRequest = GetProfileRequest.builder()
                    .profileId(finalProfileId)
                    .programName(defaultProgramId)
                    .proof(AuthProof.builder()
                            .customerDirectedId(accountId)
                            .accessToken(accessToken)
                            .build())
                    .context(RequestContext.builder()
                            .requestId(UUID.randomUUID().toString())
                            .build())
                    .build();
            mPrismProfileManger.getProfileAsync(getProfileRequest, callback);
        } catch (Exception e) {
            List<Pair<String, String>> metricAttributes = Collections.singletonList(
                    Pair.create("profileErrorKey", "GettingPrismProfileException"));
            recordCounterMetrics(mContext, "e363k8q3",
                    "7xcc/2/07330400", "profileErrorCounter",
                    metricAttributes);

            Log.e(TAG, "Exception getting prism profile", e);
            callback.onFailure(
                    new ProfileOperationException(
                            "Exception getting prism profile",
                            500,
                            "PrismApiException"));
        }
    }

    /**
     * Two nested callbacks do the work. The list callback picks the default enrolled profile, or
     * null, and passes it to profileFetchCallback. That callback caches and persists the id, then
     * calls callback.onSuccess(true); a null profile calls callback.onFailure() instead. The
     * checks match getPrismProfile except that no profile id is needed.
     */
    @SuppressLint("ApplySharedPref")
    public void loadDefaultProfileId(final Callback<Boolean> callback) {
        ProfileFetchCallback profileFetchCallback = new ProfileFetchCallback() {
            @Override
            public void onProfileFetched(EnrolledProfile defaultProfile) {
                if (defaultProfile == null) {
                    Log.e(TAG, "loading default profile id failed; default profile is null");
                    callback.onFailure();
                    return;
                }

                // The id is cached in memory, then written with commit(), which blocks until it is
                // saved and explains the ApplySharedPref suppression. The preference therefore
                // holds the id before onSuccess runs.
                mDefaultProfileId = defaultProfile.getId();

                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString("default_profile_id", mDefaultProfileId);
                editor.commit();

                Log.i(TAG, "loading default profile id successful");
                callback.onSuccess(true);
            }
        };

        // Captured before the account and token checks, so the DefaultProfileFetchTime timer
        // includes the up-to-five-second token wait as well as the service call.
        long startTimeMs = System.currentTimeMillis();
        ProfileOperationCallback<ListEnrolledProfilesResponse> listEnrolledProfilesCallback =
                new ProfileOperationCallback<ListEnrolledProfilesResponse>() {
                    @Override
                    public void onSuccess(ListEnrolledProfilesResponse response) {
                        Log.i(TAG, "Getting enrolled profiles list success");
                        List<EnrolledProfile> enrolledProfiles = response.getEnrolledProfiles();
                        // The first profile flagged as default wins and any later ones are
                        // ignored; an empty list falls through to the not-found path.
                        for (EnrolledProfile p : enrolledProfiles) {
                            if (p.isDefaultProfile()) {
                                Log.i(TAG, "Default Profile found");
                                long timeMs = System.currentTimeMillis() - startTimeMs;

                                List<Pair<String, String>> metricAttributes = Collections.singletonList(
                                        Pair.create("profileTimerKey", "DefaultProfileFetchTime"));
                                recordTimerMetrics(mContext, "e363k8q3",
                                        "w2qw/2/06330400",
                                        "profileTimer",
                                        timeMs, metricAttributes);

                                Log.i(TAG, "Time taken to fetch default profile : " + timeMs + "ms");
                                profileFetchCallback.onProfileFetched(p);
                                return;
                            }
                        }
                        // Logged at wtf level and counted as DefaultProfileNotFound, then treated
                        // like any other failure through the null profile.
                        Log.wtf(TAG, "Default Profile not found; returning null");

                        List<Pair<String, String>> metricAttributes = Collections.singletonList(
                                Pair.create("profileErrorKey", "DefaultProfileNotFound"));
                        recordCounterMetrics(mContext, "e363k8q3",
                                "7xcc/2/07330400", "profileErrorCounter",
                                metricAttributes);
                        profileFetchCallback.onProfileFetched(null);
                    }
                    @Override
                    public void onFailure(ProfileOperationException exception) {
                        // The counter name carries the sub error code; a missing account, for
                        // example, is counted as "DefaultProfileFetchFailed_AccountNullError".
                        recordCounterMetrics(mContext, "e363k8q3",
                                "7xcc/2/07330400", "profileErrorCounter",
                                Collections.singletonList(Pair.create("profileErrorKey",
                                        "DefaultProfileFetchFailed_" + exception.getSubErrorCode())));

                        Log.e(TAG, "Getting enrolled profiles list failed; returning null", exception);
                        profileFetchCallback.onProfileFetched(null);
                    }
                };

        String accountId = getAccountId();
        // Early failures go through listEnrolledProfilesCallback.onFailure rather than
        // callback.onFailure directly, so they are counted and reach the outer callback through
        // the same null-profile path.
        if (accountId == null) {
            Log.e(TAG, "Account not found; aborting");
            listEnrolledProfilesCallback.onFailure(
                    new ProfileOperationException(
                            "Account not found",
                            500,
                            "AccountNullError"));
            return;
        }

        String defaultProgramId = mAmazonProfileManager.getDefaultProgramIdOnDevice();
        if (defaultProgramId == null) {
            Log.e(TAG, "Default program id is null; aborting");
            listEnrolledProfilesCallback.onFailure(
                    new ProfileOperationException(
                            "Default program id is null",
                            500,
                            "DefaultProgramNullError"));
            return;
        }

        String accessToken = getAccessToken(accountId);
        if (isEmpty(accessToken)) {
            Log.e(TAG, "Access token is null; aborting");
            listEnrolledProfilesCallback.onFailure(
                    new ProfileOperationException(
                            "Access token is null; aborting",
                            500,
                            "AccessTokenNullError"));
            return;
        }

        if (accessToken.contains("ActorAccessTokenError_")) {
            Log.e(TAG, "Access token is not valid; aborting");
            listEnrolledProfilesCallback.onFailure(
                    new ProfileOperationException(
                            "Access token is not valid; aborting",
                            500,
                            accessToken));
            return;
        }

        try {
            ListEnrolledProfilesRequest listEnrolledProfilesRequest = ListEnrolledProfilesRequest.builder()
                    .programName(defaultProgramId)
                    .context(RequestContext.builder()
                            .requestId(UUID.randomUUID().toString())
                            .build())
                    .proof(AuthProof.builder()
                            .customerDirectedId(accountId)
                            .accessToken(accessToken)
                            .build())
                    .build();
            mPrismProfileManger.listEnrolledProfilesAsync(
                    listEnrolledProfilesRequest,
                    listEnrolledProfilesCallback);
        } catch (Exception e) {
            Log.e(TAG, "Exception getting enrolled profiles list", e);

            List<Pair<String, String>> metricAttributes = Collections.singletonList(
                    Pair.create("profileErrorKey", "ListEnrolledProfilesException"));
            recordCounterMetrics(mContext, "e363k8q3",
                    "7xcc/2/07330400", "profileErrorCounter",
                    metricAttributes);
            listEnrolledProfilesCallback.onFailure(
                    new ProfileOperationException(
                            "Exception getting enrolled profiles list",
                            500,
                            "PrismApiException"));
        }
    }
}
