/*
 * Receives the outcome of a registration attempt and routes it back to the caller. When
 * registration is ready, it moves the final step to the pool and calls
 * AccountHandler.completeRegistration with the stored type, options, callback and actor context.
 * On failure it logs the message and reports the error to the stored callback through
 * ErrorCallbackHelper.
 */
package com.amazon.identity.auth.accounts;

import android.os.Bundle;

import com.amazon.identity.auth.device.ActorCallback;
import com.amazon.identity.auth.device.ErrorCallbackHelper;
import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.auth.device.MainThreadRunner;
import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPError;
import com.amazon.identity.auth.device.api.RegistrationType;

public final class RegisterCallbackHandler implements AccountRegistrar.RegistrationCallback
{
    public final AccountHandler accountLogic;
    public final Bundle options;
    public final RegistrationType registrationType;
    public final Callback callback;
    public final ActorCallback authContext;

    public RegisterCallbackHandler(final AccountHandler accountLogic, final RegistrationType registrationType,
            final Bundle options, final Callback callback, final ActorCallback authContext) {
        this.accountLogic = accountLogic;
        this.registrationType = registrationType;
        this.options = options;
        this.callback = callback;
        this.authContext = authContext;
    }

    @Override
    public final void onRegisterReady(final String accessToken, final String tokenType, final Bundle extras) {
        // The callback thread returns at once, while completeRegistration runs later on a pool
        // thread.
        MainThreadRunner.executeOnPool(new Runnable() {
            @Override
            public final void run() {
                // Only tokenType and extras from this call are forwarded. accessToken is not
                // passed on to completeRegistration.
                RegisterCallbackHandler.this.accountLogic.completeRegistration(RegisterCallbackHandler.this.registrationType,
                        RegisterCallbackHandler.this.options, RegisterCallbackHandler.this.callback, tokenType,
                        extras, RegisterCallbackHandler.this.authContext);
            }
        });
    }

    @Override
    public final void onRegisterError(final MAPError error, final String errorDetail, final MAPAccountManager.RegistrationError registrationError, final String errorMessage, final Bundle bundle) {
        Logger.trace("AccountManagerLogic");
        Logger.logError("AccountManagerLogic", "Register error msg:" + errorMessage);
        // registrationError must be non-null, because value() is called on it to get the code sent
        // in the error report.
        ErrorCallbackHelper.reportError(this.callback, error, errorDetail, registrationError.value(), errorMessage, bundle);
    }
}
