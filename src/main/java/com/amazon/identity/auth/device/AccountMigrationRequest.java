/*
 * Builds the request for the /auth/beginAccountMigration endpoint on the host derived from the
 * partial domain. The constructor only stores the caller's values. buildRequestJson turns the
 * token, handles, URLs and override bundle into the JSON body, while the account id feeds only
 * getAccessToken and the partial domain only getAuthPortalHost. Errors are read back from the
 * response's error_index field.
 */
package com.amazon.identity.auth.device;

import android.os.Bundle;

import androidx.room.util.CursorUtil;

import com.amazon.identity.auth.device.api.AuthenticationMethod;
import com.amazon.identity.auth.device.env.EnvironmentUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountMigrationRequest extends AuthResponse {

	public final String accessToken;
    public final String accountId;
    public final String cancelUrl;
    public final String configHandle;
    public final Bundle overrideParams;
    public final String partialDomain;
    public final String redirectUrl;
    public final String uiCustomizationHandle;
	
	public AccountMigrationRequest(final AppContext appContext, final String accountId, final String accessToken,
            final String partialDomain, final String configHandle, final String uiCustomizationHandle, final String redirectUrl,
            final String cancelUrl, final Bundle overrideParams) {
        super(AppContext.create(appContext));
        this.accountId = accountId;
        this.accessToken = accessToken;
        this.partialDomain = partialDomain;
        this.configHandle = configHandle;
        this.uiCustomizationHandle = uiCustomizationHandle;
        this.redirectUrl = redirectUrl;
        this.cancelUrl = cancelUrl;
        this.overrideParams = overrideParams;
    }
	
	@Override
    public final JSONObject buildRequestJson(final ActorCallback callback) throws JSONException {
        final JSONObject result = new JSONObject();
        result.put("access_token", this.accessToken);
        result.put("config_handle", this.configHandle);
        result.put("ui_customization_handle", this.uiCustomizationHandle);
        result.put("redirect_url", this.redirectUrl);
        result.put("cancel_url", this.cancelUrl);
        final JSONObject overriddenParametersJson = new JSONObject();
        final Bundle overrideParams = this.overrideParams;
        // overrideParams must be non-null or keySet throws. Each entry is copied on its own, so
        // one value that JSON rejects is logged and skipped while the rest still go out; e.g. a
        // bundle {locale: "de"} gives override_auth_portal_params {"locale":"de"}.
        for (final String key : overrideParams.keySet()) {
            final Object value = overrideParams.get(key);
            try {
                overriddenParametersJson.put(key, value);
            }
            catch (JSONException ex) {
                Logger.error("JSONHelpers", "Error when converting overridden AuthPortal params", ex);
            }
        }
        result.put("override_auth_portal_params", overriddenParametersJson);
        return result;
    }

	@Override
    public final String extractErrorIndex(final JSONObject jsonObject) {
        return JsonFieldReader.optString("error_index", null, jsonObject);
    }
	
	@Override
	public final AuthenticationMethod getAuthenticationMethod()
	{
		return null;
	}
	
	/**
	 * Passes the stored account id, not the accessToken field that goes into the JSON body.
	 */
	@Override
    public final String getAccessToken() {
        return CursorUtil.a(this.appContext, this.accountId);
    }

	@Override
    public final String getAuthPortalHost() {
        return EnvironmentUtils.sInstance.getAuthPortalHostFromPartialDomain(this.partialDomain);
    }

    @Override
    public final String getEndpointPath() {
        return "/auth/beginAccountMigration";
    }

	@Override
    public final void onCleanup() {
    }
}
