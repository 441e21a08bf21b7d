/*
 * Adapts a Callback into a ResponseCallback for an actor access token. On success it rebuilds the
 * bundle with result code 1 and the token read from "value_key"; on failure it sends an actor
 * error bundle instead.
 */
package com.amazon.identity.auth.device;

import android.os.Bundle;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.MAPError;
import com.amazon.identity.auth.device.api.MAPErrorCallbackHelper;

public final class ActorUpdatePhoneNumberCallback implements Callback {
    public final ResponseCallback responseCallback;

    public ActorUpdatePhoneNumberCallback(ResponseCallback responseCallback) {
        this.responseCallback = responseCallback;
    }

    public final void onSuccess(Bundle bundle) {
        // Copied into a final local so the anonymous Runnable can capture it after onSuccess
        // returns.
        final Bundle bundle2 = bundle;
        Runnable task = new Runnable() {
            public final void run() {
                Bundle bundle = new Bundle();
                bundle.putInt("result_code", 1);
                bundle.putString("actor_access_token", bundle2.getString("value_key"));
                ActorUpdatePhoneNumberCallback.this.responseCallback.onSuccess(bundle);
            }
        };
        // The response is delivered from the task given to MainThreadRunner.runInBackground, not
        // from within onSuccess itself.
        MainThreadRunner.runInBackground(task);
    }

    /**
     * The error bundle is built from the fixed message below, which is also logged, rather than
     * from the incoming bundle, so the caller always gets GET_ACTOR_ACCESS_TOKEN_FAILED.
     */
    public final void onError(Bundle bundle) {
        String tag = "ActorUpdatePhoneNumberHelper";
        String message = "Cannot get actor access token before completing update phone number flow";
        LogHelper.log(tag, message);
        this.responseCallback.onError(MAPErrorCallbackHelper.getErrorBundleForActorAPI(MAPError.ActorError.GET_ACTOR_ACCESS_TOKEN_FAILED, message, true));
    }
}
