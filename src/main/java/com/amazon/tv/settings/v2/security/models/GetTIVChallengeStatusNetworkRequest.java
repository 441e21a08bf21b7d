/*
 * Polls the state of a TIV challenge by posting the transaction id as JSON to the configured
 * service URL plus /getTIVChallengeStatus, then maps the reply to a GetTIVChallengeStatusResponse.
 * Unlike the begin request it has no setter, so callers assign transactionId directly before
 * running it. Results and failures go to one RequestCallback, and parse problems are marked
 * retryable.
 */
package com.amazon.tv.settings.v2.security.models;

import android.content.Context;
import android.util.Log;

import com.amazon.tv.settings.v2.remoteconfig.Config;
import com.amazon.tv.settings.v2.remoteconfig.SettingsConfigProvider;
import com.amazon.tv.settings.v2.util.NetworkUtils;
import com.amazon.tv.settings.v2.util.Utils;
import com.fasterxml.jackson.core.JsonProcessingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetTIVChallengeStatusNetworkRequest class for getTIVChallengeStatus network call.
 */
public final class GetTIVChallengeStatusNetworkRequest extends BaseNetworkRequest {
    public static final String TAG = Utils.getSafeTag("GetTIVChallengeStatusNetworkRequest");

    public final RequestCallback<GetTIVChallengeStatusResponse> mCallback;
    /**
     * Sent as it is; if it is still null when run builds the body, the key is omitted and the
     * service receives {}.
     */
    public String transactionId;

    /** Constructor with the request callback, which will be called by this request on completion. */
    public GetTIVChallengeStatusNetworkRequest(
            Context context,
            NetworkUtils networkUtils,
            SettingsConfigProvider configProvider,
            RequestCallback<GetTIVChallengeStatusResponse> callback) {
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
            requestBody.put("transactionId", transactionId);
        } catch (JSONException e) {
            // Falls back to an empty object so that a body is always sent.
            return "{}";
        }
        return requestBody.toString();
    }

    @Override
    public final String getUrl() {
        Config config = mConfigProvider.getConfig();
        return
                config.getSecurityNotificationsConfig().getApsServiceUrl()
                        + "/getTIVChallengeStatus";
    }

    @Override
    public final void handleRequestFailed(boolean shouldRetryRequest) {
        mCallback.onFailure(shouldRetryRequest);
    }

    @Override
    public final void parseResponseAndCallback(String response) {
        try {
            GetTIVChallengeStatusResponse getTIVChallengeStatusResponse = NetworkUtils
                    .mObjectMapper.readValue(response, GetTIVChallengeStatusResponse.class);
            // Both fields must be present. For example, a reply that has transactionId but no
            // challengeStatus becomes onFailure(true).
            if (getTIVChallengeStatusResponse.getTransactionId() == null
                    || getTIVChallengeStatusResponse.getChallengeStatus()== null) {
                throw new RuntimeException("Parsed response has null values.");
            }
            mCallback.onSuccess(getTIVChallengeStatusResponse);
        } catch (JsonProcessingException | RuntimeException e) {
            Log.e(TAG, "Exception while parsing the GetTIVChallengeStatus Response.", e);
            mCallback.onFailure(/* shouldRetryRequest= */ true);
        }
    }
}
