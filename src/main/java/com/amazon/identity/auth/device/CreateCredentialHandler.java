/*
 * Ties a JavaScript promise to a metrics timer for one credential-creation call, so a failure is
 * reported to the page and recorded in one step.
 */
package com.amazon.identity.auth.device;

import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.exceptions.CreateCredentialException;

import com.amazon.identity.auth.device.framework.webauthn.CredentialManagerError;
import com.amazon.identity.mobi.common.javascript.Promise;

public final class CreateCredentialHandler {

    public final PasskeyBridge bridge;
    public final Promise promise;
    public final ActorCallback timer;

    public CreateCredentialHandler(final PasskeyBridge bridge, final Promise promise, final ActorCallback timer) {
        this.bridge = bridge;
        this.promise = promise;
        this.timer = timer;
    }

    public final void rejectWith(final CredentialManagerError error) {
        // Settles the promise with the error's JS result, then counts one under Failure: plus the
        // error type (a type of X gives the counter Failure:X), and stops the timer.
        promise.setResult(error.constructJSResult());

        timer.incrementCounter(String.format("Failure:%s", error.mErrorType), 1.0);
        timer.stop();
    }

    public final CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> createCallback() {
        return new CredentialCreateCallback();
    }

}
