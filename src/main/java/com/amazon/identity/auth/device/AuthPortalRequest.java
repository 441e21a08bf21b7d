/*
 * Describes a request to the /auth/create/code path, authorized by a bearer access token and
 * carrying device, app and OpenID details. The constructor only stores its seven string arguments.
 * getHeaders, getHost and getRequestBody read them later, and getErrorIndex reads a response's
 * error field. The body joins a code_data object describing the device and app with a par object
 * of OpenID fields.
 */
package com.amazon.identity.auth.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.room.util.CursorUtil;

import com.amazon.identity.auth.device.api.AuthenticationMethod;

import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthPortalRequest extends AuthResponse {

    public final String accountKey;
    public final String accessToken;
    public final String returnTo;
    public final String assocHandle;
    public final String deviceType;
    public final String deviceSerial;
    public final String serverDomain;

    /**
     * No argument is checked here; a null deviceSerial, deviceType, returnTo or assocHandle is
     * written as an empty string by getRequestBody.
     */
    public AuthPortalRequest(AppContext appContext, String accountKey, String accessToken, String returnTo, String assocHandle, String deviceType, String deviceSerial, String serverDomain) {
        super(AppContext.getContext(appContext));
        this.accountKey = accountKey;
        this.accessToken = accessToken;
        this.returnTo = returnTo;
        this.assocHandle = assocHandle;
        this.deviceType = deviceType;
        this.deviceSerial = deviceSerial;
        this.serverDomain = serverDomain;
    }

    @Override
    public final HashMap getHeaders() {
        HashMap a = super.getHeaders();
        // Keeps every header from the superclass and adds or overwrites Authorization; for
        // example, token abc gives the value Bearer abc.
        a.put("Authorization", String.format("%s %s", "Bearer", accessToken));
        return a;
    }

    @Override
    public final AuthenticationMethod getAuthenticationMethod() {
        return null;
    }

    @Override
    public final String getHost() {
        return CursorUtil.a(a, accountKey);
    }

    @Override
    public final void prepareRequest() {
    }

    @Override
    public final String getAccountHost() {
        // Uses the same call with the same arguments as getHost.
        return CursorUtil.a(a, accountKey);
    }

    @Override
    public final String getPath() {
        return "/auth/create/code";
    }

    @Override
    public final JSONObject getRequestBody(ActorCallback actorCallback) throws JSONException {
        final JSONObject requestBody = new JSONObject();

        // Objects.toString swaps a null serial or type for an empty string, so both keys are
        // present either way; domain is fixed to Device.
        final JSONObject codeDataBody = new JSONObject()
                .put("device_model", Build.MODEL)
                .put("device_serial", Objects.toString(deviceSerial, ""))
                .put("device_type", Objects.toString(deviceType, ""))
                .put("domain", "Device");

        final Context context = a;
        String appVersion;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException exception) {
            Logger.error("PandaPushedAuthorizationRequestApiCall", "Failed to get app version name, returning null", exception);
            // With a null value, org.json's put removes the key, so a failed package lookup leaves
            // code_data without an app_version entry.
            appVersion = null;
        }
        final String returnToUrl = Objects.toString(returnTo, "");
        codeDataBody.put("app_version", appVersion)
                .put("software_version", SdkVersion.getVersionString())
                .put("app_name", context.getPackageName())
                .put("os_version", Build.VERSION.RELEASE);
        requestBody.put("code_data", codeDataBody);

        // Holds OpenID fields for a checkid_immediate request; the return URL and association
        // handle become empty strings when null.
        requestBody.put("par",
                new JSONObject()
                        .put("openid_mode", "checkid_immediate")
                        .put("openid_return_to", returnToUrl)
                        .put("openid_assoc_handle", Objects.toString(assocHandle, ""))
                        .put("openid_server_domain", CursorUtil.a$1(serverDomain)));

        return requestBody;
    }

    @Override
    public final String getErrorIndex(JSONObject jsonObject) {
        // Returns the response's error_index string, or null when the field is absent.
        return JsonFieldReader.optString("error_index", null, jsonObject);
    }
}
