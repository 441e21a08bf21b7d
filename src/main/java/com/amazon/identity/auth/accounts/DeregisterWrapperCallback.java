/*
 * Wraps the operation callback for a single-account deregistration. It runs
 * AccountHandler.finishDeregistration with the originating listener's account name, id and actor
 * context, and then forwards the bundle. This happens on both success and error, so the finishing
 * step never depends on the outcome.
 */
package com.amazon.identity.auth.accounts;

import android.os.Bundle;

import com.amazon.identity.auth.device.api.Callback;

public final class DeregisterWrapperCallback implements Callback
{
    public final Callback callback;
    public final DeregisterAccountListener accountLogicWrapper;

    public DeregisterWrapperCallback(final DeregisterAccountListener accountLogicWrapper,
            final PandaResponseParser.Operation.OperationCallback callback) {
        this.accountLogicWrapper = accountLogicWrapper;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(final Bundle bundle) {
        // Runs before forwarding, so the caller only hears of the result once the finishing step
        // has returned.
        AccountHandler.finishDeregistration(this.accountLogicWrapper.accountLogic, this.accountLogicWrapper.accountName, this.accountLogicWrapper.accountId, this.accountLogicWrapper.authContext);
        this.callback.onSuccess(bundle);
    }

    @Override
    public final void onError(final Bundle bundle) {
        AccountHandler.finishDeregistration(this.accountLogicWrapper.accountLogic, this.accountLogicWrapper.accountName, this.accountLogicWrapper.accountId, this.accountLogicWrapper.authContext);
        this.callback.onError(bundle);
    }
}
