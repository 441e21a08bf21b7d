/*
 * Runnable that repeats a registration for one account through AccountRegistrar.register. It
 * passes the request data, metrics and source from the stored request, the given credentials and
 * account id, a null first argument and true as the last argument.
 */
package com.amazon.identity.auth.accounts;

import com.amazon.identity.auth.device.CredentialsData;

public final class AccountUpdateRunnable implements Runnable
{
    public final AccountRegistrar.RegistrationCallback accountCallback;
    public final String accountId;
    public final AccountUpdater.Request request;
    public final CredentialsData credentials;
    public final AccountRegistrar accountHandler;

    /**
     * The result handler is stored as a RegistrationCallback, and register reports back to it.
     */
    public AccountUpdateRunnable(final AccountUpdater.Request request, final AccountRegistrar accountHandler,
            final RegistrationResultHandler accountCallback, final String accountId, final CredentialsData credentials) {
        this.request = request;
        this.accountHandler = accountHandler;
        this.accountCallback = accountCallback;
        this.accountId = accountId;
        this.credentials = credentials;
    }

    @Override
    public final void run() {
        this.accountHandler.register(null, this.accountCallback, this.request.requestData, this.credentials,
                this.request.metrics, this.accountId, this.request.requestSource, true);
    }
}
