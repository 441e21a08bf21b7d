/*
 * Runs one authenticated POST request as a Runnable and reports the outcome through subclass
 * hooks. run builds the URL from getUrl and gets headers from getHeaders. It then sends
 * getRequestBody through the shared NetworkUtils and hands the raw response to
 * parseResponseAndCallback. getHeaders blocks until an OAuth access token arrives, and it adds an
 * API key from remote config when one is set. Each checked failure shown ends in
 * handleRequestFailed, with a flag saying whether the same request is worth sending again;
 * subclasses pass that flag on to a RequestCallback.
 */
package com.amazon.tv.settings.v2.security.models;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.TokenKeys;
import com.amazon.identity.auth.device.api.TokenManagement;
import com.amazon.tv.settings.v2.remoteconfig.Config;
import com.amazon.tv.settings.v2.remoteconfig.SettingsConfigProvider;
import com.amazon.tv.settings.v2.util.NetworkUtils;
import com.amazon.tv.settings.v2.util.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * BaseNetworkRequest class containing common methods for Amazon device network requests.
 */
public abstract class BaseNetworkRequest implements Runnable {
    public static final String TAG = Utils.getSafeTag("BaseNetworkRequest");
    /**
     * Passed as the access token TTL option when the token is fetched: 15 minutes, or 900000 ms.
     */
    public static final long TOKEN_REFRESH_INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(15L);

    public final Context mContext;
    public final NetworkUtils mNetworkUtils;
    public final SettingsConfigProvider mConfigProvider;

    public BaseNetworkRequest(
            Context context,
            NetworkUtils networkUtils,
            SettingsConfigProvider configProvider) {
        mContext = context;
        mNetworkUtils = networkUtils;
        mConfigProvider = configProvider;
    }

    @Override
    public final void run() {
        try {
            URL url = new URL(getUrl());
            HashMap<String, String> headers = getHeaders();
            if (headers == null) {
                // Headers are null when no access token could be obtained.
                handleRequestFailed(/* shouldRetryRequest= */ false);
                return;
            }
            // Only invokes the subclass hook, which returns nothing, so the HTTP method sent below
            // is not taken from it.
            getRequestMethod();
            // Requests are always sent as POST.
            String response = mNetworkUtils.executeRequest(
                    url, "POST", headers, getRequestBody());
            parseResponseAndCallback(response);
        } catch (MalformedURLException | InterruptedException e) {
            Log.e(TAG, "Exception while making call", e);
            handleRequestFailed(/* shouldRetryRequest= */ true);
        } catch (NetworkUtils.Client4xxException | NetworkUtils.ClientThrottledException
                | NetworkUtils.Server5xxException e) {
            // No need to repeat the API call when we get 4xx / 5xx errors.
            handleRequestFailed(/* shouldRetryRequest= */ false);
        }
    }

    /**
     * Returns null rather than a partial map when no token is available. Any exception from the
     * token API, including a failed or interrupted Future, is logged and treated as a missing
     * token.
     */
    public final HashMap<String, String> getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        String accessToken = null;
        try{
            MAPAccountManager accountManager = new MAPAccountManager(mContext);
            TokenManagement api = new TokenManagement(mContext);
            String oAuthToken = TokenKeys.getAccessTokenKeyForPackage(mContext.getPackageName());
            Bundle options = new Bundle();
            options.putLong(
                    "com.amazon.identity.auth.device.api.TokenKeys.Options.OAuthAccessTokenTTLInMilliSec",
                    TOKEN_REFRESH_INTERVAL_MILLIS);
            Future<Bundle> result = api.getToken(
                    accountManager.getAccount(), oAuthToken, options, null);
            // Future.get blocks the calling thread until the token request completes.
            Bundle tokens = result.get();
            accessToken = tokens.getString("value_key");
        } catch (Exception exception) {
            Log.e(TAG, "Exception while fetching OAUTH Token", exception);
        }
        if (StringUtils.isBlank(accessToken)) {
            Log.w(TAG, "Access token is null or empty");
            return null;
        }
        headers.put("Authorization", accessToken);
        Config config = mConfigProvider.getConfig();
        String clientKey = config.getSecurityNotificationsConfig().getApsClientKey();
        // The API key header is optional: a null or empty key from config leaves only the
        // Authorization header.
        if (clientKey != null && !clientKey.isEmpty()) {
            headers.put("x-api-key", clientKey);
        }
        return headers;
    }

    public abstract void getRequestMethod();

    public abstract String getRequestBody();

    public abstract String getUrl();

    public abstract void parseResponseAndCallback(String response);

    public abstract void handleRequestFailed(boolean shouldRetryRequest);

    /** A generic callback for network requests to communicate the result to the caller. */
    public interface RequestCallback<T> {
        /** Invoked when the request succeeds and gives a response. */
        void onSuccess(T response);

        /**
         * Invoked when the request fails with an error.
         * @param shouldRetryRequest A boolean which suggests if the client can make the same
         * request again.
         */
        void onFailure(boolean shouldRetryRequest);
    }
}
