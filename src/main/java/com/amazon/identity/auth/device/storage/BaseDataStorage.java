/*
 * Declares the abstract store that the account code reads and writes through: account values are
 * addressed by directed id plus a token name or user data key, and device data by namespace plus
 * key. It holds no state or code of its own, so how an unknown directed id, a null key or a failed
 * write is handled, and whether calls block, is decided entirely by the subclass in use.
 */
package com.amazon.identity.auth.device.storage;

import android.accounts.Account;

import com.amazon.identity.auth.device.AccountData;

import java.util.ArrayList;
import java.util.Set;

/**
 * A store of accounts (their user data and tokens) and of device data.
 */
public abstract class BaseDataStorage {
    /** Told when an account write the listener asked for has completed. */
    public interface AccountListener {
        void onComplete();
    }

    public abstract Set<String> getDirectedIds();

    public abstract Set<String> getActors(String directedId);

    public abstract String getToken(String directedId, String tokenName);

    /**
     * The boolean result and the listener report separately: the listener hears of the completed
     * write through AccountListener.onComplete, and replaceAccounts takes the same listener type.
     */
    public abstract boolean addAccount(String displayName, AccountData accountData, AccountListener callback);

    public abstract void setData(AccountData accountData);

    public abstract boolean replaceAccounts(String displayName, AccountData newAccountData, AccountListener callback,
            ArrayList<String> accountsToBeReplaced);

    public abstract void setToken(String directedId, String tokenName, String tokenValue);

    public abstract void setUserData(String directedId, String userDataKey, String userDataValue);

    public abstract String getUserData(String directedId, String userDataKey);

    public abstract void setDeviceData(String namespace, String key, String value);

    public abstract String getDeviceData(String namespace, String key);

    public abstract void expireToken(String directedId, String tokenKey);

    public abstract void removeAccount(String directedId);

    public abstract Set<String> getAccountNames();

    public abstract Set<String> getAllTokenKeys(String directedId);

    public abstract void prepare();

    public abstract String getDeviceSnapshot();

    public abstract void release();

    public abstract Account getAccount(String directedId);

    public abstract void loadAsync();
}
