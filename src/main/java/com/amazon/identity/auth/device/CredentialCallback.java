/*
 * A credential-manager callback for get-credential requests. Both onResult and onError return
 * without acting on their argument.
 */
package com.amazon.identity.auth.device;

import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

import java.util.Map;

public final class CredentialCallback implements
        CredentialManagerCallback<GetCredentialResponse, GetCredentialException> {

    
    /**
     * A null map is accepted, and the map is only read here, never kept.
     */
    public CredentialCallback(Map aMetaData) {
        
        if (aMetaData != null) {
            Boolean.TRUE.equals(aMetaData.get("androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL"));
        }

    }

    @Override
    public void onResult(GetCredentialResponse result) {
    }

    @Override
    public void onError(GetCredentialException e) {
    }
}
