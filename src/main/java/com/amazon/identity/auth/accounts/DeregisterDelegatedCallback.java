/*
 * Callback for deregistering a delegated account. Success is only traced. An error is traced and
 * counted once as "FailDeregisterDelegatedAccount" on the request's metrics.
 */
package com.amazon.identity.auth.accounts;

import android.os.Bundle;

import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.auth.device.api.Callback;

public final class DeregisterDelegatedCallback implements Callback
{
    public final AccountUpdater.Request request;

    public DeregisterDelegatedCallback(final AccountUpdater.Request request) {
        this.request = request;
    }

    @Override
    public final void onSuccess(final Bundle bundle) {
        Logger.trace("DeregisterAccount");
    }

    @Override
    public final void onError(final Bundle bundle) {
        // Calls getString directly, so a null error bundle would throw here before the counter
        // runs.
        bundle.getString("com.amazon.dcp.sso.ErrorMessage");
        Logger.trace("DeregisterAccount");
        this.request.metrics.incrementCounter("FailDeregisterDelegatedAccount", 1.0);
    }
}
