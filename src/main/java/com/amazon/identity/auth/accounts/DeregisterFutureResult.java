/*
 * Converts the Boolean result of an account-removal future into a MAP result bundle. This is the
 * blocking counterpart of DeregisterCallbackResult: it returns an empty bundle on success and
 * otherwise throws an exception carrying the error bundle.
 */
package com.amazon.identity.auth.accounts;

import android.accounts.AccountManagerFuture;
import android.os.Bundle;

import com.amazon.identity.auth.device.BaseActorHelper;
import com.amazon.identity.auth.device.ErrorCodeMap;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.MAPError;

public final class DeregisterFutureResult extends BaseActorHelper {
    public final CentralAccountManagerCommunication mCentralAccountManagerCommunication;

    public DeregisterFutureResult(CentralAccountManagerCommunication centralAccountManagerCommunication, AccountManagerFuture accountManagerFuture) {
        super(accountManagerFuture);
        this.mCentralAccountManagerCommunication = centralAccountManagerCommunication;
    }

    @Override // com.amazon.identity.auth.device.BaseActorHelper
    public Bundle convertResult(Object result) throws MAPCallbackErrorException {
        // A non-Boolean result makes this cast throw ClassCastException rather than the MAP
        // exception.
        Boolean bool = (Boolean) result;
        // Null and false both fall through to the failure path, so Boolean.FALSE and null each end
        // in the DEREGISTER_FAILED exception below.
        if (bool != null && bool.booleanValue()) {
            return new Bundle();
        }
        // The arguments match DeregisterCallbackResult, so both paths report a failure with
        // identical codes and messages.
        Bundle errorBundle = ErrorCodeMap.createErrorBundle(MAPError.AccountError.DEREGISTER_FAILED, "Deregister failed. Could not remove the account", MAPAccountManager.RegistrationError.DEREGISTER_FAILED.value(), "Could not remove the account");
        throw new MAPCallbackErrorException(errorBundle);
    }
}
