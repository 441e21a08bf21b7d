/*
 * Reads and writes the Photos enablement setting of this device through the device-personalization
 * service. The base URL is built once from the metadata URL of the Cloud Drive endpoints and kept
 * in dpsBaseUrl. The device account id is fetched once, by looking the device up by encrypted
 * device type and serial number, and kept in deviceAccountId. Both enablement calls first check
 * whether the foreground profile is a child profile: reading then returns DISABLED without a
 * request, and writing throws. Requests go through the shared RestClient, and its
 * TerminalException, like JSON failures, is logged and rethrown to the caller.
 */
package com.amazon.fossettingsphotosaccessor.network;

import amazon.os.AmazonUserManager;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.amazon.android.os.MultipleProfileHelper;
import com.amazon.fossettingsphotosaccessor.PhotosEnablement;
import com.amazon.fossettingsphotosaccessor.auth.MAPInfoProvider;
import com.amazon.fossettingsphotosaccessor.exceptions.TerminalException;
import com.amazon.fossettingsphotosaccessor.util.ProfileHelperImpl;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("FieldCanBeLocal")
public final class DevicePersonalizationServiceApi {
    private static final String TAG = "DPSApi";
    public final RestClient restClient;
    public final CloudDriveServiceApi cloudDriveServiceApi;
    public final MAPInfoProvider mapInfoProvider;
    public final ProfileHelperImpl profileHelper;

    /**
     * Null until buildBaseDpsUrl first runs; after that the URL is reused, so endpoint changes
     * seen later by the Cloud Drive API are not picked up.
     */
    public String dpsBaseUrl = null;
    /**
     * Null until a device lookup response has been parsed.
     */
    public String deviceAccountId = null;

    public DevicePersonalizationServiceApi(
            Context context,
            RestClient restClient,
            CloudDriveServiceApi cloudDriveServiceApi,
            MAPInfoProvider mapInfoProvider) {
        this.restClient = restClient;
        this.cloudDriveServiceApi = cloudDriveServiceApi;
        this.mapInfoProvider = mapInfoProvider;
        this.profileHelper = new ProfileHelperImpl(context);
    }

    public final String buildBaseDpsUrl() {
        if (dpsBaseUrl != null) {
            return dpsBaseUrl;
        }

        Endpoints endpoints = cloudDriveServiceApi.getEndpoints();
        String baseUrl = Uri.parse(endpoints.getMetadataUrl())
                .buildUpon()
                .path("drive/v2/device-personalization")
                .build()
                .toString();
        // The built path has no trailing slash, and callers append relative segments such as
        // devices/..., so one is added here.
        baseUrl += "/";
        dpsBaseUrl = baseUrl;
        return baseUrl;
    }

    /**
     * Looks the device up at devices/<encrypted type>:<serial> and takes deviceAccount from the
     * first entry of the devices array; the id is stored only after parsing succeeds, so a failed
     * call is retried next time.
     */
    public final String getDeviceAccountId() throws TerminalException, JSONException, InterruptedException {
        if (this.deviceAccountId != null) {
            return this.deviceAccountId;
        }
        JSONObject response;
        String deviceType = this.mapInfoProvider.getEncryptedDeviceType();
        // Fails fast with IllegalArgumentException before any request is made.
        if (deviceType == null) {
            throw new IllegalArgumentException("Device type id is null.");
        }
        String deviceSerialNumber = this.mapInfoProvider.getDeviceSerialNumber();
        try {
            response =
                    restClient.executeRequest(
                            "getDevice",
                            buildBaseDpsUrl()
                                    + String.format("devices/%s:%s", deviceType, deviceSerialNumber),
                            "GET",
                            null);
        } catch (TerminalException e) {
            Log.e(TAG, "Failed to get device.", e);
            throw e;
        }

        String accountId;
        try {
            // An empty devices array also ends here, since getJSONObject(0) throws JSONException.
            accountId = response.getJSONArray("devices").getJSONObject(0).getString("deviceAccount");
            this.deviceAccountId = accountId;
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse get device response JSON object.", e);
            throw e;
        }
        return accountId;
    }

    /**
     * Reads the PhotosDisabled.Settings entry of the device account and maps its enablement string
     * onto a PhotosEnablement constant by name.
     */
    public final PhotosEnablement getPhotosEnablementSetting() throws TerminalException, JSONException, InterruptedException {
        if (isUserAChildProfile()) {
            Log.w(TAG, "User is not in an adult profile, returning disabled enablement setting.");
            return PhotosEnablement.DISABLED;
        }

        JSONObject response;
        try {
            // Building this URL can itself issue the endpoints fetch and the device lookup when
            // their stored values are still null.
            response =
                    restClient.executeRequest(
                            "getPhotosEnablementSetting",
                            buildBaseDpsUrl()
                                    + String.format(
                                    "deviceAccounts/%s/settings/PhotosDisabled.Settings",
                                    getDeviceAccountId()),
                            "GET",
                            null);

        } catch (TerminalException e) {
            Log.e(TAG, "Failed to get Photos enablement.", e);
            throw e;
        }

        PhotosEnablement enablement;
        try {
            // valueOf throws IllegalArgumentException, not JSONException, for an unknown value, so
            // it is rethrown as JSONException below.
            enablement = PhotosEnablement.valueOf(response.getString("enablement"));
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse get device response JSON object.", e);
            throw e;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Unknown Photos enablement value.", e);
            // Callers thus see one checked exception type for both a missing field and an
            // unrecognised value.
            throw new JSONException("Unknown enablement value: " + e.getMessage());
        }

        return enablement;
    }

    /**
     * Answers false, meaning adult, whenever a child profile cannot be confirmed: no
     * MultipleProfileHelper class, no AmazonUserManager, no multi-profile support, a foreground
     * profile id of -1, or any exception along the way.
     */
    public final boolean isUserAChildProfile() {
        ProfileHelperImpl module = this.profileHelper;
        try {
            boolean multipleProfilesHelperPresent;
            try {
                // Probed by name first so that the MultipleProfileHelper call below is reached
                // only when the class can be loaded.
                Class.forName("com.amazon.android.os.MultipleProfileHelper");
                multipleProfilesHelperPresent = true;
            } catch (ClassNotFoundException e) {
                Log.d("ProfileHelperImpl", "The MultipleProfileHelper is not available.");
                multipleProfilesHelperPresent = false;
            }
            AmazonUserManager amazonUserManager = module.amazonUserManager;
            if ((!multipleProfilesHelperPresent)
                    || (amazonUserManager == null)
                    || (!amazonUserManager.supportsMultipleProfiles())) {
                // Without profile support the device runs as a single adult profile.
                return false;
            }
            int profileId = MultipleProfileHelper.getForegroundProfileId();
            if (profileId == -1) {
                Log.w("ProfileHelperImpl", "Received invalid profile ID.");
                return false;
            }
            try {
                boolean isUserAChild = amazonUserManager.isUserAChild(profileId);
                return isUserAChild;
            } catch (Exception e) {
                Log.w("ProfileHelperImpl", "Unable to determine profile type.", e);
                return false;
            }
        } catch (Exception e) {
            Log.w("ProfileHelperImpl", "Unable to get foreground profile type.", e);
            return false;
        }
    }

    /**
     * Writes to the same settings path that getPhotosEnablementSetting reads, with a PUT body of
     * the form {"enablement": value}.
     */
    public final void setPhotosEnablementSetting(PhotosEnablement enablement) throws TerminalException, JSONException, InterruptedException {
        // Unlike the getter, which answers DISABLED, a child profile makes the write fail with
        // IllegalStateException.
        if (isUserAChildProfile()) {
            Log.w(TAG, "Bail setting Photos enablement setting, user is not in an adult profile");
            throw new IllegalStateException("The user is not in an adult profile");
        }
        try {
            JSONObject body = new JSONObject();
            body.put("enablement", enablement);
            // The response is discarded; success means only that no exception was thrown.
            restClient.executeRequest(
                    "setPhotosEnablementSetting",
                    buildBaseDpsUrl()
                            + String.format("deviceAccounts/%s/settings/PhotosDisabled.Settings", getDeviceAccountId()),
                    "PUT",
                    body);
        } catch (TerminalException | JSONException e) {
            Log.e(TAG, "Failed to set Photos enablement.", e);
            throw e;
        }
    }
}
