package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.ResponseCallback;
import android.os.UserHandle;

import com.amazon.identity.auth.device.storage.LocalDataStorageV3;
import com.amazon.identity.server.SignInServer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The accounts this device is registered to, as kept in the local store. A device starts with none;
 * registerAccount signs in with the sign-in server and stores the account it returns, mapped as the
 * primary account of the current profile when that profile has none yet. Requests run on the
 * calling thread and report before they return.
 */
public class MAPAccountManager {
    /** Result key of registerAccount: the id of the registered account. */
    public static final String KEY_ACCOUNT_ID = "com.amazon.identity.auth.device.api.account_id";
    public static final String KEY_REFRESH_TOKEN = "token.refresh";

    private final Context mContext;

    public MAPAccountManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The primary account of the current profile; null on an unregistered device. */
    public String getAccount() {
        return new MultipleAccountManager(mContext).getAccountForMapping(
                MultipleAccountManager.PrimaryUserMappingType.createPrimaryMappingForProfile(UserHandle.myUserId()));
    }

    /** Every account registered on this device. */
    public Set<String> getAccounts() {
        return new HashSet<>(LocalDataStorageV3.getInstance(mContext).getAllKeys());
    }

    /**
     * Registers the device: the bundle carries "login" and "password", optionally "display_name" and
     * an "attributes" bundle the server keeps as the new account's customer attributes. The result
     * holds KEY_ACCOUNT_ID.
     */
    public MAPFuture<Bundle> registerAccount(RegistrationType registrationType, Bundle registrationData, Callback callback) {
        ResponseCallback future = new ResponseCallback(callback);
        if (registrationType != RegistrationType.WITH_LOGIN_CREDENTIALS || registrationData == null) {
            MAPErrorCallbackHelper.onError(future, MAPError.CommonError.BAD_REQUEST, "Login credentials are required");
            return future;
        }
        Bundle account = new SignInServer(mContext).register(registrationData.getString("login"),
                registrationData.getString("password"), registrationData.getString("display_name"),
                registrationData.getBundle("attributes"));
        if (account == null) {
            MAPErrorCallbackHelper.onError(future, MAPError.AccountError.REGISTER_FAILED, "The sign-in server refused the credentials");
            return future;
        }
        String accountId = account.getString("account_id");
        HashMap<String, String> data = new HashMap<>();
        data.put(KEY_REFRESH_TOKEN, account.getString("refresh_token"));
        if (getAccount() == null) {
            MultipleAccountManager.PrimaryUserMappingType primary =
                    MultipleAccountManager.PrimaryUserMappingType.createPrimaryMappingForProfile(UserHandle.myUserId());
            data.put(MultipleAccountManager.MAPPING_PREFIX + primary.getType(), primary.getValue());
        }
        if (!LocalDataStorageV3.getInstance(mContext).addAccount(account.getString("display_name"), accountId, data)) {
            MAPErrorCallbackHelper.onError(future, MAPError.CommonError.INTERNAL_ERROR, "The account could not be stored");
            return future;
        }
        Bundle result = new Bundle();
        result.putString(KEY_ACCOUNT_ID, accountId);
        future.onSuccess(result);
        return future;
    }

    /** Removes the account from this device and ends its registration with the server. */
    public MAPFuture<Bundle> deregisterAccount(String accountId, Callback callback) {
        ResponseCallback future = new ResponseCallback(callback);
        LocalDataStorageV3 store = LocalDataStorageV3.getInstance(mContext);
        if (accountId == null || !store.getAllKeys().contains(accountId)) {
            MAPErrorCallbackHelper.onError(future, MAPError.AccountError.ACCOUNT_NOT_FOUND, "No such account on this device");
            return future;
        }
        new SignInServer(mContext).deregister(store.getValue(accountId, KEY_REFRESH_TOKEN));
        if (!store.removeAccount(accountId)) {
            MAPErrorCallbackHelper.onError(future, MAPError.AccountError.DEREGISTER_FAILED, "The account could not be removed");
            return future;
        }
        future.onSuccess(new Bundle());
        return future;
    }
}
