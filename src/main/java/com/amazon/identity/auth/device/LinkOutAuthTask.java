/*
 * Performs one link-out sign-in step. run builds an auth portal request through LinkOutSSOHelper
 * from the client id, redirect URI, scope, state and options, and sends it. It then passes the
 * response JSON, browser open mode and callback to handleLinkOutResponse. An IOException or
 * JSONException from these steps is reported to the callback as INTERNAL_SERVICE_ERROR, with the
 * exception message appended; other exceptions are not caught here.
 */
package com.amazon.identity.auth.device;

import android.os.Bundle;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPAccountManager;

import java.io.IOException;

import org.json.JSONException;

public final class LinkOutAuthTask implements Runnable {
    public final MAPAccountManager.LinkOutSSOBrowserOpenMode browserOpenMode;
    public final ActorCallback callbackHandler;
    public final LinkOutSSOHelper linkOutSSOHelper;
    public final Bundle options;
    public final Callback callback;
    public final String clientId;
    public final String redirectUri;
    public final String scope;
    public final String state;

    public LinkOutAuthTask(LinkOutSSOHelper linkOutSSOHelper, String clientId, String redirectUri, String scope, String state, Bundle bundle, ActorCallback actorCallback, MAPAccountManager.LinkOutSSOBrowserOpenMode linkOutSSOBrowserOpenMode, AuthContext authContext) {
        this.linkOutSSOHelper = linkOutSSOHelper;
        this.clientId = clientId;
        this.redirectUri = redirectUri;
        this.scope = scope;
        this.state = state;
        this.options = bundle;
        this.callbackHandler = actorCallback;
        this.browserOpenMode = linkOutSSOBrowserOpenMode;
        // The AuthContext argument is stored and later used only as the Callback that receives the
        // result or the error.
        this.callback = authContext;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Callback callback = this.callback;
        try {
            AuthResponse.ActorResponseStatus response = LinkOutSSOHelper.createAuthPortalRequest(this.linkOutSSOHelper, this.clientId, this.redirectUri, this.scope, this.state, this.options, this.callbackHandler);
            response.send();
            LinkOutSSOHelper.handleLinkOutResponse(this.linkOutSSOHelper, response.json, this.browserOpenMode, callback);
        } catch (IOException | JSONException e) {
            LinkOutSSOHelper.reportLinkOutError("INTERNAL_SERVICE_ERROR", "Failed to get authorization url: " + e.getMessage(), callback);
        }
    }
}
