/*
 * Receives the outcome of a transferred-credential request, logs it, and reports it to the token
 * manager's static handler along with the stored account, its id, and a success flag. Either
 * callback method ends in that same handler; only the flag differs.
 */
package com.amazon.identity.auth.device.token;

import android.os.Bundle;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.auth.device.KeyValueStore;

public final class TransferredCredentialCallback implements Callback {
	public final KeyValueStore account;
	public final String accountId;
	public final OAuthTokenManager tokenManager;

	public TransferredCredentialCallback(OAuthTokenManager OAuthTokenManager, KeyValueStore account, String accountId) {
		this.tokenManager = OAuthTokenManager;
		this.account = account;
		this.accountId = accountId;
	}

	@Override
	public final void onError(Bundle errorBundle) {
		// If the bundle lacks the message key, getString returns null and the log reads "due to
		// null".
		Logger.log("OAuthTokenManager", "Failed to get transferred account credential due to "
				+ errorBundle.getString("com.amazon.dcp.sso.ErrorMessage"));
		OAuthTokenManager.handleTransferredCredentialResult(this.tokenManager, this.account, this.accountId, false);
	}

	@Override
	public final void onSuccess(Bundle resultBundle) {
		Logger.log("OAuthTokenManager", "Successfully get transferred account credential");
		// The result bundle's contents are not read here; only the true flag is passed on.
		OAuthTokenManager.handleTransferredCredentialResult(this.tokenManager, this.account, this.accountId, true);
	}
}
