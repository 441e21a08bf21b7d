/*
 * Adapts a registration request to the PandaResponseParser result interface. When executed, it
 * calls the static AccountHandler.registerAccount with the stored handler, registration type,
 * options and actor context. The operation's callback is passed straight through, without
 * wrapping.
 */
package com.amazon.identity.auth.accounts;

import android.os.Bundle;

import com.amazon.identity.auth.device.ActorCallback;
import com.amazon.identity.auth.device.api.RegistrationType;

public final class RegistrationListener implements PandaResponseParser.ResultCallback
{
    public final ActorCallback authContext;
    public final AccountHandler accountLogic;
    public final RegistrationType registrationType;
    public final Bundle options;

    public RegistrationListener(final AccountHandler accountLogic, final RegistrationType registrationType,
            final Bundle options, final ActorCallback authContext) {
        this.accountLogic = accountLogic;
        this.registrationType = registrationType;
        this.options = options;
        this.authContext = authContext;
    }

    @Override
    public final void execute(final PandaResponseParser.Operation.OperationCallback callback) {
        AccountHandler.registerAccount(this.accountLogic, this.registrationType, this.options, callback, this.authContext);
    }
}
