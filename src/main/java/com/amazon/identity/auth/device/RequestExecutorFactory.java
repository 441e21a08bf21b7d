/*
 * Builds RequestExecutors that share this factory's context, session handler and signing config.
 * Each createExecutor call wraps the response parser and bundle parser into a
 * StandardAmazonWebServiceCallback. When the current credentials report that signing is required,
 * it first replaces them with credentials from CredentialsProvider and rebuilds the signing
 * config, keeping the legacy authentication flag. Both fields are updated in place, so the new
 * credentials carry into later calls.
 */
package com.amazon.identity.auth.device;

import android.content.Context;

import com.amazon.identity.kcpsdk.common.WebResponseParser;
import com.google.gson.FieldAttributes;

public final class RequestExecutorFactory
{
  public final Context context;
  public SigningCredentials credentials;
  public SigningConfig signingConfig;
  public final ActorCallback sessionHandler;

  public RequestExecutorFactory(Context context, SigningCredentials credentials, ActorCallback actorCallback)
  {
    this.context = context;
    this.credentials = credentials;
    this.signingConfig = new SigningConfig(credentials);
    this.sessionHandler = actorCallback;
  }

  public final RequestExecutor createExecutor(RequestContext3 apiCall, WebResponseParser callbackHolder, TreeMapConstructor bundleParser)
  {
    FieldAttributes callback = new FieldAttributes(callbackHolder);
    if ((credentials != null) && (credentials.requiresSigning()))
    {
      SigningCredentials newCredentials = CredentialsProvider.getOrCreateCredentials(context, null, null);

      credentials = newCredentials;

      // Carry the legacy authentication setting over to the new signing config.
      boolean originalAuthenticationConfig = signingConfig.useLegacyAuthentication;

      signingConfig = new SigningConfig(newCredentials);
      signingConfig.useLegacyAuthentication = originalAuthenticationConfig;

      // With legacy authentication on, an unset algorithm is taken from the credentials, and it
      // must equal SHA256WithRSA ignoring case or an IllegalStateException is thrown. For example,
      // sha256withrsa passes.
      if (originalAuthenticationConfig)
      {
        Logger.debug("RequestSigner", "Try to set useLegacyAuthentication to be true when algorithm is: " + signingConfig.algorithm);

        if (newCredentials != null)
        {
          if (signingConfig.algorithm == null)
          {
            signingConfig.algorithm = newCredentials.getSigningAlgorithm();
          }

          if (!signingConfig.algorithm.equalsIgnoreCase("SHA256WithRSA"))
          {
            throw new IllegalStateException("LegacyAuthentication is not compatible with algorithm:" + signingConfig.algorithm);
          }

        }

      }

    }

    return new RequestExecutor(context, apiCall, new StandardAmazonWebServiceCallback(callback, bundleParser, apiCall.handler), this.signingConfig, this.sessionHandler);
  }
}
