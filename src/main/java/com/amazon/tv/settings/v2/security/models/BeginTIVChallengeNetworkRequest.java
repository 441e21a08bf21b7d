/*
 * Starts a TIV challenge by posting the market place id as JSON to the configured service URL plus
 * /beginTIVChallenge, then turns the reply into a BeginTIVChallengeResponse. Callers set the id
 * with setRequestParams before running the request. Success and every failure, whether raised in
 * the base class or during parsing, reach the single RequestCallback.
 */
package com.amazon.tv.settings.v2.security.models;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.settings.v2.remoteconfig.Config;
import com.amazon.tv.settings.v2.remoteconfig.SettingsConfigProvider;
import com.amazon.tv.settings.v2.util.NetworkUtils;
import com.amazon.tv.settings.v2.util.Utils;
import com.fasterxml.jackson.core.JsonProcessingException;

import lombok.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * BeginTIVChallengeNetworkRequest class for beginTIVChallenge network call.
 */
public final class BeginTIVChallengeNetworkRequest extends BaseNetworkRequest {
    public static final String TAG = Utils.getSafeTag("BeginTIVChallengeNetworkRequest");

    public final RequestCallback<BeginTIVChallengeResponse> mCallback;
    /**
     * Read only when run builds the body, so it must be set before run. If it is left null,
     * org.json drops the key and the body becomes {}.
     */
    public String marketPlaceId;

    /** Constructor with the request callback, which will be called by this request on completion. */
    public BeginTIVChallengeNetworkRequest(
            Context context,
            NetworkUtils networkUtils,
            SettingsConfigProvider configProvider,
            RequestCallback<BeginTIVChallengeResponse> callback) {
        super(context, networkUtils, configProvider);
        mCallback = callback;
    }

    @Override
    public final void getRequestMethod() {
    }

    @Override
    public final String getRequestBody() {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("marketPlaceId", marketPlaceId);
        } catch (JSONException e) {
            // JSONObject.put throws only for a null key or a non-finite number, so this fallback
            // sends an empty object instead of failing the request.
            return "{}";
        }
        return requestBody.toString();
    }

    @Override
    public final String getUrl() {
        Config config = mConfigProvider.getConfig();
        return
                config.getSecurityNotificationsConfig().getApsServiceUrl() + "/beginTIVChallenge";
    }

    @Override
    public final void handleRequestFailed(boolean shouldRetryRequest) {
        mCallback.onFailure(shouldRetryRequest);
    }

    @Override
    public final void parseResponseAndCallback(String response) {
        try {
            BeginTIVChallengeResponse beginTIVChallengeResponse = NetworkUtils.mObjectMapper
                    .readValue(response, BeginTIVChallengeResponse.class);
            // A reply that parses but lacks either field is treated like malformed JSON and
            // reported as retryable.
            if (beginTIVChallengeResponse.getTransactionId() == null
                    || beginTIVChallengeResponse.getChallengeStatus() == null) {
                throw new RuntimeException("Parsed response has null values.");
            }
            mCallback.onSuccess(beginTIVChallengeResponse);
        } catch (JsonProcessingException | RuntimeException e) {
            Log.e(TAG, "Exception while parsing the BeginTIVChallenge Response.", e);
            mCallback.onFailure(/* shouldRetryRequest= */ true);
        }
    }

    /** Sets the marketPlaceId necessary for the request to be made. */
    public void setRequestParams(@NonNull String marketPlaceId) {
        this.marketPlaceId = marketPlaceId;
    }
}
