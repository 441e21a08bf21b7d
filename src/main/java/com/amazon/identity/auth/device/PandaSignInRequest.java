/*
 * Builds the sign-in request that posts to "/auth/signin", collecting credentials from the extras
 * bundle, a stored sid cookie from storage keyed by account id, and device serial, type and
 * software version from the device-info service. buildRequestBody first checks each value and
 * copies only the accepted ones into an AuthParams holder, logging a warning for each rejected
 * one. It then serializes that holder into auth_data, signin_data and an optional user_context_map
 * object. Headers, host and domain header come from the base class, a feature flag and
 * EnvironmentUtils.
 */
package com.amazon.identity.auth.device;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.room.util.CursorUtil;

import com.amazon.identity.auth.device.api.AuthenticationMethod;
import com.amazon.identity.auth.device.env.EnvironmentUtils;
import com.amazon.identity.auth.device.features.Feature;
import com.amazon.identity.auth.device.storage.BaseDataStorage;
import com.amazon.tv.LauncherLibrary;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class PandaSignInRequest extends AuthResponse {
    public final Bundle extras;
    public final BaseSession deviceInfo;
    public final BaseDataStorage storage;

    /**
     * AppContext.from wraps the given context before the base constructor runs; storage and
     * deviceInfo are then read from the base class's appContext, so they depend on it already
     * being set.
     */
    public PandaSignInRequest(AppContext appContext, final Bundle extras) {
        super(AppContext.from(appContext));
        this.extras = extras;
        this.storage = this.appContext.getStorage();
        this.deviceInfo = (BaseSession) this.appContext.getSystemService("dcp_device_info");
    }

    @Override
    public final void prepare() {
    }

    @Override
    public final HashMap getHeaders() {
        // Starts from the base class headers; Accept-Language is added only when the device-locale
        // feature is enabled, using the default locale converted to a language tag.
        final HashMap<String, String> headers = super.getHeaders();

        if (PandaResponseParser.getInstance().isEnabled(Feature.UseDeviceLocaleAsLanguagePreference)) {
            final String builderMessage = BundleJson.toLanguageTag(Locale.getDefault());
            Logger.debug("PandaSigninApiCall");
            headers.put("Accept-Language", builderMessage);
        }

        return headers;
    }

    @Override
    public final JSONObject buildRequestBody(ActorCallback actorCallback) throws JSONException {
        final AuthParams authParams = new AuthParams();
        final String accountId = this.extras.getString("com.amazon.dcp.sso.property.account.acctId");
        final String userId = this.extras.getString("authAccount");
        final String password = this.extras.getString("password");
        final String accessToken = this.extras.getString("com.amazon.dcp.sso.token.oauth.amazon.access_token");
        // A missing disable_global_signin key reads as false, so global authentication is on
        // unless the caller sets that flag to true.
        final boolean b = !this.extras.getBoolean("disable_global_signin");

        // With an account id and no access token, the account id becomes directedId; with an
        // access token, the token is used instead of directedId. In both cases the sid cookie
        // stored under that account id is looked up.
        if (!TextUtils.isEmpty(accountId)) {
            if (TextUtils.isEmpty(accessToken)) {
                final boolean validDirectedId;
                if (LauncherLibrary.isNullOrEmpty(accountId)) {
                    Logger.debug("PandaAuthenticateAccountRequest", " isValidDirectedId: returning false because a null or empty directedId was given.");
                    validDirectedId = false;
                } else {
                    validDirectedId = true;
                }
                if (!validDirectedId) {
                    Logger.warn("PandaAuthenticateAccountRequest", " setDirectedId: directedId was invalid. Cannot be set.");
                } else {
                    authParams.directedId = accountId;
                }
            } else if (TextUtils.isEmpty(accessToken)) {
                Logger.warn("PandaAuthenticateAccountRequest", "setAccessToken: access_token is not empty. Cannot be set.");
            } else {
                authParams.accessToken = accessToken;
            }
            // Storage is read only when an account id was supplied; an empty or missing cookie
            // leaves trustedDeviceToken null, so no trusted_device_token key is sent.
            final String sidCookie = this.storage.getValue(accountId, "com.amazon.dcp.sso.token.cookie.sid");
            if (!TextUtils.isEmpty(sidCookie)) {
                // Strip the surrounding quotes from the cookie value.
                authParams.trustedDeviceToken = sidCookie.replaceAll("^\"|\"$", "");
            }
        }
        // userId competes with directedId for the credential slot; the check before serialization
        // rejects having both.
        if (!TextUtils.isEmpty(userId)) {
            if (LauncherLibrary.isNullOrEmpty(userId)) {
                Logger.debug("PandaAuthenticateAccountRequest", " isValidUserID: returning false because a null or empty user ID was given.");
                Logger.warn("PandaAuthenticateAccountRequest", " setUserID: userID was invalid. Cannot be set.");
            } else {
                authParams.userId = userId;
            }
        }
        // A missing password is only logged; json3 still receives it, and org.json drops a key
        // whose value is null, so no password key is written.
        if (LauncherLibrary.isNullOrEmpty(password)) {
            Logger.debug("PandaAuthenticateAccountRequest", " isValidPassword: returning false because a null or empty password was given.");
            Logger.warn("PandaAuthenticateAccountRequest", " setPassword: password was invalid. Cannot be set.");
        } else {
            authParams.password = password;
        }

        // The serial must be non-empty, alphanumeric and at most 51 characters; for example, a
        // 52-character alphanumeric token is rejected with an info log and deviceSerial stays
        // null.
        final String token = this.deviceInfo.getToken();
        final boolean validSerial;
        if (LauncherLibrary.isNullOrEmpty(token)) {
            Logger.debug("RequestValidationHelper", "isValidDeviceSerialNumber: returning false because a null or empty device serial number was given.");
            validSerial = false;
        } else if (!(token != null && token.matches("[a-zA-Z0-9]*"))) {
            Logger.debug("RequestValidationHelper", "isValidDeviceSerialNumber: returning false because a non alpha numeric serial number was given.");
            validSerial = false;
        } else if (token.length() <= 51) {
            validSerial = true;
        } else {
            Logger.info("RequestValidationHelper", "isValidDeviceSerialNumber: returning false because a serial number that is too long (more than 51 characters) was given.");
            validSerial = false;
        }
        if (validSerial) {
            authParams.deviceSerial = token;
        } else {
            Logger.warn("PandaAuthenticateAccountRequest", " setDeviceSerialNumber: device serial number was invalid. Cannot be set.");
        }

        // The device type follows the same non-empty, alphanumeric rule as the serial but has no
        // length limit.
        final String secret = this.deviceInfo.getSecret();
        final boolean validDeviceType;
        if (LauncherLibrary.isNullOrEmpty(secret)) {
            Logger.debug("RequestValidationHelper", "isValidDeviceType: returning false because a null or empty device type was given.");
            validDeviceType = false;
        } else if (secret != null && secret.matches("[a-zA-Z0-9]*")) {
            validDeviceType = true;
        } else {
            Logger.debug("RequestValidationHelper", "isValidDeviceType: returning false because a non alpha numeric device type was given.");
            validDeviceType = false;
        }
        if (validDeviceType) {
            authParams.deviceType = secret;
        } else {
            Logger.warn("PandaAuthenticateAccountRequest", " setDeviceType: deviceType was invalid. Cannot be set.");
        }

        // The device timestamp is turned into a decimal string; if isValid fails, softwareVersion
        // stays null, so "defaultSoftwareVersion" is sent and a warning is logged at the end.
        final SoftwareVersion softwareVersion = new SoftwareVersion(Long.toString(this.deviceInfo.getTimestamp()));
        if (softwareVersion.isValid()) {
            authParams.softwareVersion = softwareVersion;
        } else {
            Logger.warn("PandaAuthenticateAccountRequest", " setDeviceSoftwareVersion: device software version is invalid. Cannot be set.");
        }
        Logger.debug("ClientSideAmazonPlatformDependencyImpl", "getJwtSigner() in ClientSideAmazonPlatformDependencyImpl is called which is not expected");
        // The frc value is derived from the app context and the device token; it is stored even
        // when empty but is written to the body only when non-empty.
        final String frc = FrcProvider.getFrc(this.appContext, this.deviceInfo.getToken());
        if (!TextUtils.isEmpty(frc)) {
            Logger.debug("PandaAuthenticateAccountRequest");
        }
        authParams.frc = frc;
        // When calling_package is present it becomes appName, and appVersion is set only if
        // PackageVersionHelper returns a version code; otherwise the default app name and version
        // strings are sent.
        final String string = this.extras.getString("calling_package");

        if (string != null) {
            authParams.appName = string;
            final Long versionCode = PackageVersionHelper.getVersionCode(this.appContext, string);

            if (versionCode != null) {
                authParams.appVersion = Long.toString(versionCode);
            }

        }

        if (!b) {
            authParams.useGlobalAuthentication = false;
        } else {
            authParams.useGlobalAuthentication = true;
        }
        final JSONObject json = new JSONObject();
        final JSONObject json2 = new JSONObject();
        json.put("auth_data", json2);

        // The flag is sent as the string "true" or "false", not as a JSON boolean.
        if (authParams.useGlobalAuthentication) {
            json2.put("use_global_authentication", "true");
        } else {
            json2.put("use_global_authentication", "false");
        }

        final JSONObject json3 = new JSONObject();
        json3.put("password", authParams.password);

        // Exactly one credential form is sent, in the order userId, directedId, then access token.
        // userId together with directedId throws, and none of the three throws "Invalid
        // parameters". For example, extras with an account id, authAccount and no access token set
        // both fields and fail here.
        if (!TextUtils.isEmpty(authParams.userId) && !TextUtils.isEmpty(authParams.directedId)) {
            throw new IllegalStateException("Invalid parameters. Cannot set both login and directedId.");
        }

        if (!TextUtils.isEmpty(authParams.userId)) {
            json3.put("user_id", authParams.userId);
            json2.put("user_id_password", json3);
        } else if (!TextUtils.isEmpty(authParams.directedId)) {
            json3.put("directedId", authParams.directedId);
            json2.put("directedId_password", json3);
        } else {
            if (TextUtils.isEmpty(authParams.accessToken)) {
                throw new IllegalStateException("Invalid parameters.");
            }
            json3.put("access_token", authParams.accessToken);
            json2.put("access_token_password", json3);
        }

        // The trusted device token is optional and appears only alongside the chosen credential
        // object in auth_data.
        if (!TextUtils.isEmpty(authParams.trustedDeviceToken)) {
            json2.put("trusted_device_token", authParams.trustedDeviceToken);
        }

        // signin_data always carries domain "Device", Build.MODEL and Build.FINGERPRINT as
        // os_version; a rejected serial or device type is null, so its key is dropped.
        final JSONObject json4 = new JSONObject();
        json.put("signin_data", json4);
        json4.put("device_serial", authParams.deviceSerial);
        json4.put("device_type", authParams.deviceType);
        json4.put("domain", "Device");
        final String h = authParams.appName;
        String value;
        if (h == null) {
            value = "defaultAppName";
        } else {
            value = h;
        }
        json4.put("app_name", value);
        final String i = authParams.appVersion;
        String value2;
        if (i == null) {
            value2 = "defaultAppVersion";
        } else {
            value2 = i;
        }
        json4.put("app_version", value2);
        json4.put("device_model", Build.MODEL);
        json4.put("os_version", Build.FINGERPRINT);
        final SoftwareVersion g = authParams.softwareVersion;
        String b2;
        if (g != null) {
            // The wrapped value is cast to String, matching the decimal string built from the
            // device timestamp.
            b2 = (String) g.value;
        } else {
            b2 = "defaultSoftwareVersion";
        }
        json4.put("software_version", b2);
        final String j = authParams.frc;
        if (!TextUtils.isEmpty(j)) {
            final JSONObject json5 = new JSONObject();
            json5.put("frc", j);
            json.put("user_context_map", json5);
        }
        if (authParams.softwareVersion == null) {
            Logger.warn("PandaAuthenticateAccountRequest", " software_version was undefined.");
        }
        return json;
    }

    @Override
    public final AuthenticationMethod getAuthenticationMethod() {
        return null;
    }

    @Override
    public final String getDomainHeader() {
        // The domain header is derived from the extras by the shared EnvironmentUtils instance.
        return EnvironmentUtils.sInstance.getPandaDomainHeader(this.extras);
    }

    @Override
    public final String getHost() {
        // The extras are passed through CursorUtil.b before EnvironmentUtils resolves the host.
        return EnvironmentUtils.sInstance.getPandaHost(CursorUtil.b(this.extras));
    }

    @Override
    public final String getPath() {
        return "/auth/signin";
    }

    @Override
    public final String parseResponse(final JSONObject json) {
        // The parsed response is handed to JsonFieldReader nested as response, then error, then
        // the index field with a null argument.
        return JsonFieldReader.wrap("index", null, JsonFieldReader.wrapField("error", JsonFieldReader.wrapField("response", json)));
    }
}
