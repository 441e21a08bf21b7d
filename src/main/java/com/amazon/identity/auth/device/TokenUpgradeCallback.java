/*
 * Receives the result of a token upgrade started for a ConfirmCredential flow in the auth portal
 * activity. On failure, a background task gets the error bundle, the activity and its callback
 * wrapper. On success, the stored OAuth access token is read and passed back to the activity.
 */
package com.amazon.identity.auth.device;

import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.callback.RemoteCallbackWrapper;
import com.amazon.identity.auth.device.storage.BackwardsCompatiableDataStorage;

public final class TokenUpgradeCallback implements Callback {
    public final AuthPortalUIActivity activity;
    public final AuthPortalRequest request;
    public final String token;

    public TokenUpgradeCallback(AuthPortalUIActivity activity, AuthPortalRequest request, String token) {
        this.activity = activity;
        this.request = request;
        this.token = token;
    }

    @Override
    public final void onError(Bundle errorBundle) {
        Logger.error("AuthPortalUIActivity", "Token upgrade for ConfirmCredential failed.");
        AuthPortalUIActivity authPortalUIActivity = this.activity;
        // The wrapper is fetched on the calling thread before the background task is queued.
        RemoteCallbackWrapper responseCallback = authPortalUIActivity.getCallbackWrapper();
        MainThreadRunner.runInBackground(new TokenUpgradeErrorTask(errorBundle, authPortalUIActivity, responseCallback));
    }

    @Override
    public final void onSuccess(Bundle result) {
        Logger.info("AuthPortalUIActivity", "Token upgrade for ConfirmCredential succeeded.");
        BackwardsCompatiableDataStorage accountData = this.activity.dataStorage;
        String token = this.token;
        // A null or empty token means the request's account id is used to look up the access
        // token. The field this.token, even when empty, is still passed as the last argument.
        if (TextUtils.isEmpty(token)) {
            token = this.request.getAccountId();
        }
        this.activity.onTokenUpgraded(this.request, accountData.getToken(token, "com.amazon.dcp.sso.token.oauth.amazon.access_token"), this.token);
    }
}
