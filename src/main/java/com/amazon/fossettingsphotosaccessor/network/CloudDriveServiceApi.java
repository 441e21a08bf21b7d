package com.amazon.fossettingsphotosaccessor.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.os.SystemClock;
import android.util.Log;

import com.amazon.identity.auth.device.api.MAPAccountManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud Drive Service (CDS) APIs.
 *
 * <p>This class provides a cache mechanism of CDS APIs.
 */
public final class CloudDriveServiceApi {

    private static final String TAG = "CDSApi";

    public static final Endpoints DEFAULT_ENDPOINTS =
            new Endpoints(
                    "https://drive.amazonaws.com/drive/v1/",
                    "https://content-na.drive.amazonaws.com/");

    /**
     * 15 × 24 × 3600 × 1000 = 1,296,000,000 ms; the L suffix keeps the product in long arithmetic.
     */
    private static final long ENDPOINTS_CACHE_DURATION_MILLIS = 15 * 24 * 3600 * 1000L; // 15 days.

    private static final String SP_NAME = "cds_api_prefs";
    private static final String KEY_ENDPOINTS_TIMESTAMP = "key_endpoints_timestamp";
    private static final String KEY_ENDPOINTS = "key_endpoints";
    private static final String KEY_CACHED_ACCOUNT = "key_cached_account";
    private static final String KEY_SETUP_ACCOUNT_COMPLETE_FLAG =
            "key_setup_account_complete_flag";
    public final RestClient restClient;
    public final SharedPreferences sharedPreferences;
    public final MAPAccountManager mapAccountManager;

    /**
     * Settings.Global key of the Cloud Drive service base URL (ending in "/"); the account
     * endpoint is asked there, and it serves as the endpoints when the service gives none.
     */
    public static final String SETTING_SERVICE_URL = "fos_photos_cloud_drive_url";
    public final Context context;

    public CloudDriveServiceApi(RestClient restClient, Context context) {
        this.context = context;
        this.restClient = restClient;
        this.sharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        this.mapAccountManager = new MAPAccountManager(context);
    }

    /**
     * Returns the cached endpoints, or fetches them from the service, falling back to the default
     * endpoints. Sets up the account against the resolved endpoints if needed.
     */
    public Endpoints getEndpoints() {
        // Starts from the defaults so any exception below still returns usable endpoints.
        Endpoints endpoints = getDefaultEndpoints();
        try {
            Endpoints resolvedEndpoints = getCachedEndpoints();
            if (resolvedEndpoints == null) {
                resolvedEndpoints = getEndpointsFromService();
            }
            if (resolvedEndpoints == null) {
                resolvedEndpoints = getDefaultEndpoints();
            }
            // Setup runs against whichever endpoints won, including the defaults; its own flag
            // keeps it from repeating.
            setupAccountIfNeeded(resolvedEndpoints.getMetadataUrl());
            endpoints = resolvedEndpoints;
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error occurs while getting endpoints", e);
        }
        return endpoints;
    }

    /** The endpoints at the configured service URL; null when no URL is configured. */
    public final Endpoints getDefaultEndpoints() {
        String serviceUrl = Settings.Global.getString(context.getContentResolver(), SETTING_SERVICE_URL);
        return serviceUrl == null ? null : new Endpoints(serviceUrl, serviceUrl);
    }

    public final Endpoints getCachedEndpoints() throws JSONException {
        String accountId = mapAccountManager.getAccount();
        String cachedAccount = sharedPreferences.getString(KEY_CACHED_ACCOUNT, null);
        // A null account never matches, so signing out or switching accounts also wipes the
        // setup-complete flag.
        if (accountId == null || !accountId.equals(cachedAccount)) {
            // The cached endpoints do not belong to the current account, so drop them.
            clearCachedEndpoints();
            return null;
        }

        // A missing timestamp reads as 0, which is only treated as fresh if the device booted less
        // than 15 days ago.
        long endpointsTimestamp = sharedPreferences.getLong(KEY_ENDPOINTS_TIMESTAMP, 0L);
        boolean isCachedEndpointsValid = isCachedEndpointsValid(endpointsTimestamp);
        if (!isCachedEndpointsValid) {
            Log.w(TAG, "Cached endpoints expired, returning null.");
            return null;
        }

        String cachedEndpointsJSONString = sharedPreferences.getString(KEY_ENDPOINTS, null);
        if (cachedEndpointsJSONString == null) {
            return null;
        }

        try {
            JSONObject endpointJSONObject = new JSONObject(cachedEndpointsJSONString);
            return convertJSONObjectToEndpoints(endpointJSONObject);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse cached endpoints JSON string", e);
            // Rethrown, so a corrupt cache entry makes getEndpoints fall back to the defaults
            // without trying the service.
            throw e;
        }
    }

    private void clearCachedEndpoints() {
        sharedPreferences
                .edit()
                .remove(KEY_ENDPOINTS)
                .remove(KEY_ENDPOINTS_TIMESTAMP)
                .remove(KEY_SETUP_ACCOUNT_COMPLETE_FLAG)
                .apply();
    }

    private static boolean isCachedEndpointsValid(long endpointsTimestamp) {
        // Uses time since boot, so a reboot can make stored timestamps larger than now; a negative
        // difference is treated as expired.
        long now = SystemClock.elapsedRealtime();
        long age = now - endpointsTimestamp;
        return age >= 0 && age < ENDPOINTS_CACHE_DURATION_MILLIS;
    }

    /** Fetches {@link Endpoints} from the service and caches the response. */
    public final Endpoints getEndpointsFromService() {
        Endpoints serviceEndpoints = getDefaultEndpoints();
        if (serviceEndpoints == null) {
            Log.w(TAG, "No Cloud Drive service URL is configured.");
            return null;
        }
        try {
            JSONObject response =
                    restClient.executeRequest(
                            "getEndpoint",
                            serviceEndpoints.getMetadataUrl() + "account/endpoint",
                            "GET",
                            null);
            // The cache is tagged with the account read after the request, and the raw response is
            // stored even if it later fails to convert.
            String accountId = mapAccountManager.getAccount();
            sharedPreferences
                    .edit()
                    .putLong(KEY_ENDPOINTS_TIMESTAMP, SystemClock.elapsedRealtime())
                    .putString(KEY_ENDPOINTS, response.toString())
                    .putString(KEY_CACHED_ACCOUNT, accountId)
                    .apply();
            return convertJSONObjectToEndpoints(response);
        } catch (Exception e) {
            Log.e(TAG, "Error while retrieving endpoints from service.", e);
            return null;
        }
    }

    public static Endpoints convertJSONObjectToEndpoints(JSONObject jsonObject) {
        try {
            String metadataUrl = jsonObject.getString("metadataUrl");
            String contentUrl = jsonObject.getString("contentUrl");
            // An empty string in either field yields null, so callers fall back rather than build
            // relative URLs.
            if (metadataUrl == null
                    || metadataUrl.isEmpty()
                    || contentUrl == null
                    || contentUrl.isEmpty()) {
                Log.w(TAG, "Empty url got from JSONObject, returning null.");
                return null;
            }
            return new Endpoints(metadataUrl, contentUrl);
        } catch (Exception e) {
            Log.e(TAG, "Error while converting JSONObject to endpoints.", e);
            return null;
        }
    }

    /**
     * Perform SETUP_ACCOUNT request to Cloud Drive Service with the given base url.
     *
     * @param url The base url to be used by SETUP_ACCOUNT request
     */
    public final void setupAccountIfNeeded(String url) {
        // Skip if setup account has already succeeded before.
        boolean setupAccountFlag =
                sharedPreferences.getBoolean(KEY_SETUP_ACCOUNT_COMPLETE_FLAG, false);
        if (setupAccountFlag) {
            Log.i(TAG, "Setup account has already completed, ignore.");
            return;
        }

        Log.i(TAG, "Starting setup account...");
        JSONObject response = null;
        try {
            JSONObject body = new JSONObject();
            // Request body is {"termsOfUse":"1.0.0"}.
            body.put("termsOfUse", "1.0.0");
            response =
                    restClient.executeRequest(
                            "setupAccount", url + "account", "POST", body);
        } catch (Exception e) {
            Log.e(TAG, "Failed to setup account.", e);
        }

        // Only a non-null response marks setup complete; a failure leaves the flag unset so the
        // next getEndpoints call tries again.
        if (response != null) {
            sharedPreferences.edit().putBoolean(KEY_SETUP_ACCOUNT_COMPLETE_FLAG, true).apply();
        }
    }
}
