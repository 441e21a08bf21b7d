/*
 * Bridges token operation results to a ResponseCallback. Success becomes an empty bundle, token
 * errors are copied into the supplied bundle before forwarding, and common errors go through
 * ErrorCodeMap reporting. Network failures are also counted in the stored metrics context.
 */
package com.amazon.identity.auth.accounts;

import android.os.Bundle;

import com.amazon.identity.auth.device.ErrorCodeMap;
import com.amazon.identity.auth.device.MetricsContext;
import com.amazon.identity.auth.device.ResponseCallback;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPError;
import com.amazon.identity.auth.device.token.TokenOperation;

public final class TokenCallbackAdapter implements TokenOperation.Listener {
    public final ResponseCallback mCallback;
    public final MetricsContext mContext;

    public TokenCallbackAdapter(ResponseCallback responseCallback, MetricsContext metricsContext) {
        this.mCallback = responseCallback;
        this.mContext = metricsContext;
    }

    @Override // com.amazon.identity.auth.device.token.TokenOperation.Listener
    public void onSuccess() {
        this.mCallback.onSuccess(new Bundle());
    }

    @Override // com.amazon.identity.auth.device.token.TokenOperation.Listener
    public void onTokenError(Bundle bundle, MAPError.TokenError tokenError) {
        // The code, message and type are written into the bundle the operation supplied, so it is
        // changed in place and earlier values under these keys are replaced. A null bundle would
        // throw NullPointerException.
        bundle.putInt("com.amazon.map.error.errorCode", tokenError.getErrorCode());
        bundle.putString("com.amazon.map.error.errorMessage", tokenError.getErrorMessage());
        bundle.putString("com.amazon.map.error.errorType", tokenError.getErrorType());
        this.mCallback.onError(bundle);
    }

    @Override // com.amazon.identity.auth.device.token.TokenOperation.Listener
    public void onCommonError(MAPError.CommonError commonError, String message, int code, String detail) {
        int value = MAPAccountManager.RegistrationError.NETWORK_FAILURE.value();
        // Only a code equal to the NETWORK_FAILURE value adds 1 to the counter. The error is
        // reported whether or not the counter changes.
        if (code == value) {
            this.mContext.incrementCounter("NetworkError15:CentralAccountManagerCommunication", 1.0d);
        }
        ErrorCodeMap.reportError(this.mCallback, commonError, message, code, detail, null);
    }
}
