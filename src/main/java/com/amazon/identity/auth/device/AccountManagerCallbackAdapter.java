/*
 * Bridges an Android AccountManager callback to a Callback. Subclasses turn the future's result
 * into a Callback outcome, while run turns each failure the future raises into an error report
 * with a CommonError code. run is final, so this error mapping is the same for every subclass.
 */
package com.amazon.identity.auth.device;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPError;

import java.io.IOException;

public abstract class AccountManagerCallbackAdapter<T> implements AccountManagerCallback<T> {
    public final Callback callback;

    /**
     * Called from run with the stored callback and the future's result; an
     * IllegalArgumentException thrown here is reported as INVALID_RESPONSE, just like one from the
     * future.
     */
    public abstract void handleResult(Callback callback, T t);

    public AccountManagerCallbackAdapter(Callback callback) {
        this.callback = callback;
    }

    public final void run(AccountManagerFuture<T> future) {
        Callback callback = this.callback;
        try {
            // getResult blocks until the account operation finishes and rethrows its failure as
            // one of the exceptions caught below.
            handleResult(callback, future.getResult());
        } catch (IllegalArgumentException e) {
            String message = e.getMessage();
            CallbackErrorReporter.reportError(callback, MAPError.CommonError.INVALID_RESPONSE, message, 5, message);
        } catch (OperationCanceledException e2) {
            String message = e2.getMessage();
            CallbackErrorReporter.reportError(callback, MAPError.CommonError.OPERATION_CANCELLED, message, 4, message);
        } catch (AuthenticatorException e3) {
            String message = e3.getMessage();
            CallbackErrorReporter.reportError(callback, MAPError.CommonError.INVALID_RESPONSE, message, 5, message);
        } catch (IOException e4) {
            String message = e4.getMessage();
            // Only the IOException path records a metric before reporting, and it reports it as a
            // network error.
            MetricsHelper.recordMetric("NetworkError12:AccountManagerCallbackAdapter");
            CallbackErrorReporter.reportError(callback, MAPError.CommonError.NETWORK_ERROR, message, 3, message);
        }
    }
}
