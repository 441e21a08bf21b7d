/*
 * Callback that chains a manual deregistration of every known account after a successful first
 * step, then forwards the result. On error it only passes the bundle on. On success it collects
 * the account ids from AccountHandler and runs deregisterAccountsManually with a ResponseCallback.
 * It then calls get on that callback before passing the original bundle to the wrapped operation
 * callback.
 */
package com.amazon.identity.auth.accounts;

import android.os.Bundle;

import com.amazon.identity.auth.device.ActorCallback;
import com.amazon.identity.auth.device.ConnectionFactory;
import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.auth.device.ResponseCallback;
import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;

import java.util.HashSet;
import java.util.concurrent.ExecutionException;

public final class DeregisterAllCallback implements Callback
{
    public final Callback callback;
    public final ActorCallback authContext;
    public final AccountHandler accountLogic;
    public final Bundle options;

    public DeregisterAllCallback(final Bundle options, final AccountHandler accountLogic,
            final PandaResponseParser.Operation.OperationCallback callback, final ActorCallback authContext) {
        this.accountLogic = accountLogic;
        this.authContext = authContext;
        this.options = options;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(final Bundle bundle) {
        final AccountHandler accountLogic = this.accountLogic;
        // The id set is taken at this point, so accounts added after this line are not included.
        final HashSet accountIds = accountLogic.getAccountIds();
        final ResponseCallback responseCallback = new ResponseCallback();
        accountLogic.deregisterAccountsManually(accountIds, responseCallback, this.authContext, this.options);
        try {
            // Any MAPCallbackErrorException, InterruptedException or ExecutionException from get
            // is logged and not rethrown. The outer callback therefore still receives onSuccess
            // with the first step's bundle.
            responseCallback.get();
        }
        catch (MAPCallbackErrorException ex) {
            Logger.logErrorWithCause("AccountManagerLogic", "MAP Error calling deregisterAllAccountsManually. Error: " + ConnectionFactory.bundleToString(ex.getErrorBundle()), ex);
        }
        catch (InterruptedException ex2) {
            Logger.logErrorWithCause("AccountManagerLogic", "InterruptedException calling deregisterAllAccountsManually.", ex2);
        }
        catch (ExecutionException ex3) {
            Logger.logErrorWithCause("AccountManagerLogic", "ExecutionException calling deregisterAllAccountsManually", ex3);
        }
        this.callback.onSuccess(bundle);
    }

    @Override
    public final void onError(final Bundle bundle) {
        this.callback.onError(bundle);
    }
}
