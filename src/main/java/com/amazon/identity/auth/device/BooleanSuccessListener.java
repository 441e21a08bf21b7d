/*
 * Success callback for a Play Services task that logs whether a user-verifying platform
 * authenticator is available; a null result is logged as the text "null".
 */
package com.amazon.identity.auth.device;

import com.google.android.gms.tasks.OnSuccessListener;

public final class BooleanSuccessListener implements OnSuccessListener<Boolean> {
    @Override
    public void onSuccess(final Boolean available) {
        Logger.info("MAPJavaScriptBridgeV2", "User verifying platform authenticator available: " + available);
    }
}
