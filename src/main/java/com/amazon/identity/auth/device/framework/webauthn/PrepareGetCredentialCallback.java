/*
 * Runs the second stage of the prepared get flow. After a successful prepare it issues
 * getCredentialAsync with the pending handle and forwards the outcome to the stored callback.
 * After a failed prepare it logs the error and forwards it to that callback.
 */
package com.amazon.identity.auth.device.framework.webauthn;

import android.app.Activity;

import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PrepareGetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;

import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.mobi.common.utils.MainThreadExecutor;

/**
 * Callback for prepareGetCredentialAsync; it gets the credential through the prepared handle and
 * passes the result, or the failure, to the original caller's callback.
 */
public final class PrepareGetCredentialCallback
        implements CredentialManagerCallback<PrepareGetCredentialResponse, GetCredentialException> {

  public final CredentialManager credentialManager;
  public final Activity activity;
  /**
   * Receives the final credential response or error; the wrapper fills it from
   * GetCredentialCallback.getCallback().
   */
  public final CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback;

  public PrepareGetCredentialCallback(CredentialManager credentialManager, Activity activity,
          CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
    this.credentialManager = credentialManager;
    this.activity = activity;
    this.callback = callback;
  }

  @Override
  public void onResult(PrepareGetCredentialResponse response) {
    // Uses the Activity captured at construction and passes no cancellation signal; errors from
    // this second call go straight to callback without being logged here.
    credentialManager.getCredentialAsync(
            activity,
            response.getPendingGetCredentialHandle(),
            null,
            new MainThreadExecutor(),
            callback);
  }

  /**
   * Failures are logged and passed on to the caller's callback.
   */
  @Override
  public void onError(GetCredentialException e) {
    Logger.logError(
            "PrepareGetCredentialCallback",
            "GetCredentialException",
            e);
    callback.onError(e);
  }

}
