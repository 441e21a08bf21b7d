/*
 * Turns the outcome of an update-pin flow into an actor access token response: any failure becomes
 * one fixed actor error, and success passes the token on from a background thread.
 */
package com.amazon.identity.auth.device;

import android.os.Bundle;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPError;
import com.amazon.identity.auth.device.api.MAPErrorCallbackHelper;

public final class ActorUpdatePinCallback implements Callback {

	public final ResponseCallback callback;

	public ActorUpdatePinCallback(final ResponseCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onError(Bundle descriptionBundle) {
		final String errorMsg = "Cannot get actor access token before completing update pin flow";
		Logger.log("ActorUpdatePinHelper", errorMsg);
		// descriptionBundle is ignored; every failure maps to GET_ACTOR_ACCESS_TOKEN_FAILED with
		// this message.
		final Bundle errorBundle = MAPErrorCallbackHelper.getErrorBundleForActorAPI(
				MAPError.ActorError.GET_ACTOR_ACCESS_TOKEN_FAILED, errorMsg, true);
		callback.onError(errorBundle);
	}

	@Override
	public void onSuccess(final Bundle result) {
		MainThreadRunner.runInBackground(new Runnable() {

			@Override
			public void run() {
				final Bundle bundle = new Bundle();
				bundle.putInt("result_code", 1);
				// Copies the "value_key" string into actor_access_token; if that entry is absent
				// the token is null.
				bundle.putString("actor_access_token",
						result.getString("value_key"));
				callback.onSuccess(bundle);
			}

		});
	}
}
