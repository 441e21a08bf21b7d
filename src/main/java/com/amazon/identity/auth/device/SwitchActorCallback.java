/*
 * Treats a switch-actor result as final by logging it: failure at error level and success at info
 * level, with both bundles ignored.
 */
package com.amazon.identity.auth.device;

import android.os.Bundle;

import com.amazon.identity.auth.device.api.Callback;

public final class SwitchActorCallback implements Callback {
    public SwitchActorCallback() {
    }

    @Override
    public final void onError(Bundle errorBundle) {
        Logger.error("MAPJavaScriptBridge", "Switch actor failed.");
    }

    @Override
    public final void onSuccess(Bundle result) {
        Logger.info("MAPJavaScriptBridge", "Switch actor succeeds.");
    }
}
