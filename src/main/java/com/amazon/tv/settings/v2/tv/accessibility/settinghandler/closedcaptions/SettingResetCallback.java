/*
 * Receives the reply to one SOL reset request and logs it under the reset handler's tag. Anything
 * other than Response.DONE is logged as a failure, and nothing is passed back to the caller that
 * started the reset.
 */
package com.amazon.tv.settings.v2.tv.accessibility.settinghandler.closedcaptions;

import android.util.Log;

import com.amazon.tv.sol.connector.RequestCallback;
import com.amazon.tv.sol.connector.Response;
import com.amazon.tv.sol.connector.SettingDef;

/**
 * It is used to get the callback and log accordingly on successful or unsuccessful operation.
 */
public final class SettingResetCallback implements RequestCallback {

    /**
     * Used only to name the setting in log lines.
     */
    public final SettingDef settingDef;

    public SettingResetCallback(SettingDef settingDef) {
        this.settingDef = settingDef;
    }

    @Override
    public final void onResult(Response response) {
        if (Response.DONE.equals(response)) {
            Log.d(CcResetToDefaultsSettingHandler.TAG, "Successfully reset for " + settingDef.toString());
        } else {
            Log.e(CcResetToDefaultsSettingHandler.TAG, "Failed to reset for " + settingDef.toString());
        }
    }
}
