/*
 * Receives the result of a credential-creation request and discards both the success response and
 * the error, so callers learn no outcome from it.
 */
package com.amazon.identity.auth.device;

import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.exceptions.CreateCredentialException;

public final class CredentialCreateCallback implements CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> {

    @Override
    public void onResult(CreateCredentialResponse result) {
    }

    @Override
    public void onError(CreateCredentialException e) {
    }
}
