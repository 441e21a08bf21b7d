/*
 * Turns the result of an actor access token request into the result of the update pin preference
 * screen. It reports that result to the caller through the remote callback wrapper and then closes
 * the activity.
 */
package com.amazon.identity.auth.device.activity;

import android.os.Bundle;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPError;
import com.amazon.identity.auth.device.api.MAPErrorCallbackHelper;
import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.auth.device.callback.RemoteCallbackWrapper;
import com.amazon.identity.auth.device.MainThreadRunner;

/**
 * Same flow as the update pin callback, for the update pin preference activity.
 */
public final class ActorUpdatePinPreferenceCallback implements Callback
{
	public final ActorUpdatePinPreferenceActivity activity;
	public final RemoteCallbackWrapper  wrapper;

	public ActorUpdatePinPreferenceCallback(final ActorUpdatePinPreferenceActivity actorUpdatePinPreferenceActivity,
			final RemoteCallbackWrapper callbackWrapper)
	{
		this.activity = actorUpdatePinPreferenceActivity;
		this.wrapper = callbackWrapper;
	}

	@Override
	public void onError(Bundle errorBundle)
	{
		final String errorDescription = "Cannot get actor access token before completing update pin preference flow";
		Logger.log("ActorUpdatePinPreferenceActivity", errorDescription);
		// The incoming error bundle is not passed on. The caller always gets
		// GET_ACTOR_ACCESS_TOKEN_FAILED with this description, and the activity is finished on the
		// calling thread.
		final Bundle errorData = MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.ActorError.GET_ACTOR_ACCESS_TOKEN_FAILED,
				errorDescription, true);
		wrapper.onError(errorData);
		this.activity.finish();
	}

	@Override
	public void onSuccess(final Bundle data)
	{
		MainThreadRunner.runInBackground(new Runnable() {
			@Override
			public void run()
			{
				final Bundle result = new Bundle();
				// The token is read from "value_key" of the success bundle and sent under
				// "actor_access_token" with result code 1. A bundle without that key sends a null
				// token.
				result.putInt("result_code", 1);
				result.putString("actor_access_token", data.getString("value_key"));
				wrapper.onSuccess(result);
				activity.finish();
			}
		});
	}
}
