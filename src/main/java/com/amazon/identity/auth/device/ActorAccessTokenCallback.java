/*
 * Adapts a token-fetch Callback to a ResponseCallback. A failure becomes a fixed
 * GET_ACTOR_ACCESS_TOKEN_FAILED error bundle. A success is passed to
 * MainThreadRunner.runInBackground and repackaged as a bundle with result code 1 and the token
 * copied from the result's value_key entry.
 */
package com.amazon.identity.auth.device;

import android.os.Bundle;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPError;
import com.amazon.identity.auth.device.api.MAPErrorCallbackHelper;

public final class ActorAccessTokenCallback
  implements Callback
{
  public final ResponseCallback callback;

  public ActorAccessTokenCallback(ResponseCallback callback)
  {
    this.callback = callback;
  }

  @Override
  public final void onError(Bundle errorBundle)
  {
    Logger.error("ActorUpdatePinPreferenceHelper", "Cannot get actor access token before completing update pin preference flow");

    Bundle fullErrorBundle = MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.ActorError.GET_ACTOR_ACCESS_TOKEN_FAILED, "Cannot get actor access token before completing update pin preference flow", true);

    this.callback.onError(fullErrorBundle);
  }

  @Override
  public final void onSuccess(final Bundle result)
  {
    MainThreadRunner.runInBackground(new Runnable()
    {
      @Override
      public final void run()
      {
        Bundle bundle = new Bundle();
        bundle.putInt("result_code", 1);
        // If value_key is absent, Bundle.getString returns null, so actor_access_token is stored
        // as null and onSuccess is still called.
        bundle.putString("actor_access_token", result.getString("value_key"));
        ActorAccessTokenCallback.this.callback.onSuccess(bundle);
      }
    });
  }
}
