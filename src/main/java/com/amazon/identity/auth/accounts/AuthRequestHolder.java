/*
 * Bundles the account name, token store, metrics context and registration response into one holder
 * so they can travel together; every field is final and set once by the constructor.
 */
package com.amazon.identity.auth.accounts;

import com.amazon.dcp.sso.ISubAuthenticatorResponse;
import com.amazon.identity.auth.device.MetricsContext;

public final class AuthRequestHolder {
    public final String accountName;
    public final MetricsContext authContext;
    public final TokenStore session;
    public final ISubAuthenticatorResponse response;

	public AuthRequestHolder(RegisterChildApplicationAction.RegistrationResponse response, TokenStore store, MetricsContext metricsContext, String accountName) {
		this.session = store;
		this.response = response;
		this.accountName = accountName;
		this.authContext = metricsContext;
	}
}
