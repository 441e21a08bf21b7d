/*
 * Adapts a single-account deregistration to the PandaResponseParser result interface. When
 * executed, it asks AccountHandler to deregister the named account. The operation callback is
 * wrapped so that the wrapper can later reach this listener's fields.
 */
package com.amazon.identity.auth.accounts;

import android.os.Bundle;

import com.amazon.identity.auth.device.ActorCallback;

public final class DeregisterAccountListener implements PandaResponseParser.ResultCallback
{
    public final AccountHandler accountLogic;
    public final Bundle options;
    public final String accountName;
    public final String accountId;
    public final ActorCallback authContext;

    public DeregisterAccountListener(final Bundle options, final AccountHandler accountLogic,
            final ActorCallback authContext, final String accountName,
            final String accountId) {
        this.accountLogic = accountLogic;
        this.accountName = accountName;
        this.accountId = accountId;
        this.authContext = authContext;
        this.options = options;
    }

    @Override
    public final void execute(final PandaResponseParser.Operation.OperationCallback callback) {
        // accountId is not passed here. DeregisterWrapperCallback reads it, together with
        // accountName and authContext, from this listener when the call completes.
        this.accountLogic.deregisterAccount(this.options, new DeregisterWrapperCallback(this, callback),
                this.authContext, this.accountName);
    }
}
