package com.amazon.identity.auth.device.framework.webauthn;

import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.PrepareGetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

import com.amazon.identity.auth.device.Logger;

/**
 * Callback for prepareGetCredentialAsync; it passes nothing to the original caller, so a request
 * routed here finishes without a result or a rejection.
 */
public final class PrepareGetCredentialCallback
        implements CredentialManagerCallback<PrepareGetCredentialResponse, GetCredentialException> {

  @Override
  public void onResult(PrepareGetCredentialResponse response) {
    // the prepared response is not used
  }

  /**
   * Failures are only logged, never turned into a CredentialManagerError.
   */
  @Override
  public void onError(GetCredentialException e) {
    Logger.logError(
            "PrepareGetCredentialCallback",
            "GetCredentialException",
            e);
  }

}
