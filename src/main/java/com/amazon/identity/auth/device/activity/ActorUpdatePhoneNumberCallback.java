/*
 * Ends the update-phone-number activity once an actor access token lookup finishes, and passes the
 * outcome to the remote caller through the stored wrapper. On failure it sends an actor-API error
 * bundle. On success it copies the token from "value_key" into "actor_access_token". Each path
 * notifies the wrapper before calling finish.
 */
package com.amazon.identity.auth.device.activity;

import android.os.Bundle;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPError;
import com.amazon.identity.auth.device.api.MAPErrorCallbackHelper;
import com.amazon.identity.auth.device.Logger;
import com.amazon.identity.auth.device.callback.RemoteCallbackWrapper;
import com.amazon.identity.auth.device.MainThreadRunner;

public final class ActorUpdatePhoneNumberCallback implements Callback
{
	public final ActorUpdatePhoneNumberActivity activity;
	public final RemoteCallbackWrapper           wrapper;

	public ActorUpdatePhoneNumberCallback(final ActorUpdatePhoneNumberActivity actorUpdatePhoneNumberActivity,
			final RemoteCallbackWrapper callbackWrapper)
	{
		this.activity = actorUpdatePhoneNumberActivity;
		this.wrapper = callbackWrapper;
	}

	@Override
	public void onError(Bundle errorBundle)
	{
		// Whatever errorBundle holds, the caller receives GET_ACTOR_ACCESS_TOKEN_FAILED with this
		// fixed text.
		final String errorDescription = "Cannot get actor access token before completing update phone number flow";
		Logger.log("ActorUpdatePhoneNumberActivity", errorDescription);
		final Bundle errorData = MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.ActorError.GET_ACTOR_ACCESS_TOKEN_FAILED,
				errorDescription, true);
		wrapper.onError(errorData);
		this.activity.finish();
	}

	@Override
	public void onSuccess(final Bundle data)
	{
		// Building the result, notifying the wrapper and finishing all happen inside the Runnable
		// handed to MainThreadRunner.runInBackground, in that order.
		MainThreadRunner.runInBackground(new Runnable() {
			@Override
			public void run()
			{
				final Bundle result = new Bundle();
				result.putInt("result_code", 1);
				result.putString("actor_access_token", data.getString("value_key"));
				wrapper.onSuccess(result);
				activity.finish();
			}
		});
	}
}
