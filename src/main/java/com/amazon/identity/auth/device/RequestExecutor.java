/*
 * Creates a handler on the main looper, or on the current thread's looper when none is returned.
 * It also builds the RequestManager that performs the call, giving it a PinFlowCallbackDispatcher
 * bound to this executor and the caller's callback.
 */
package com.amazon.identity.auth.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class RequestExecutor
{
  public final RequestManager dispatcher;
  public final Handler mainHandler;

  public RequestExecutor(Context context, RequestContext3 paramApiCall, StandardAmazonWebServiceCallback callback, SigningConfig signingConfig, ActorCallback sessionHandler)
  {
    Looper mainLooper = Looper.getMainLooper();
    if (mainLooper != null)
    {
      mainHandler = new Handler(mainLooper);
    }
    else
    {
      mainHandler = new Handler();
    }

    dispatcher = new RequestManager(context, paramApiCall, new PinFlowCallbackDispatcher(this, callback), signingConfig, sessionHandler);
  }
}
