package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.ResponseCallback;

import com.amazon.identity.auth.device.storage.LocalDataStorageV3;
import com.amazon.identity.server.SignInServer;

import java.util.HashMap;

/**
 * Customer attributes (country, marketplace, ...) of a registered account. They are kept in the
 * account's data in the local store; the first request for an attribute the store lacks loads the
 * account's attributes from the server. A result bundle holds the value under "value_key", or no
 * value when the account has no such attribute. Requests run on the calling thread.
 */
public class CustomerAttributeStore {
    private static final String KEY_VALUE = "value_key";
    private static final String ATTRIBUTE_PREFIX = "attribute.";
    private static final String KEY_ATTRIBUTES_LOADED = "attribute.loaded";
    private static CustomerAttributeStore sInstance;

    private final Context mContext;

    private CustomerAttributeStore(Context context) {
        mContext = context;
    }

    public static synchronized CustomerAttributeStore getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new CustomerAttributeStore(appContext);
        }
        return sInstance;
    }

    /** The value in a result bundle; null for a null bundle or one without a value. */
    public static String getValueOrAttributeDefault(Bundle result) {
        return result == null ? null : result.getString(KEY_VALUE);
    }

    public MAPFuture<Bundle> getAttribute(String account, String key, Callback callback) {
        ResponseCallback future = new ResponseCallback(callback);
        LocalDataStorageV3 store = LocalDataStorageV3.getInstance(mContext);
        if (account == null || key == null) {
            MAPErrorCallbackHelper.onError(future, MAPError.CommonError.BAD_REQUEST, "An account and an attribute key are required");
            return future;
        }
        if (!store.getAllKeys().contains(account)) {
            MAPErrorCallbackHelper.onError(future, MAPError.AccountError.ACCOUNT_NOT_FOUND, "The account is not registered on this device");
            return future;
        }
        if (store.getValue(account, ATTRIBUTE_PREFIX + key) == null && store.getValue(account, KEY_ATTRIBUTES_LOADED) == null) {
            Bundle attributes = new SignInServer(mContext).getCustomerAttributes(store.getValue(account, MAPAccountManager.KEY_REFRESH_TOKEN));
            if (attributes == null) {
                MAPErrorCallbackHelper.onError(future, MAPError.CommonError.SERVER_ERROR, "The server did not give the account's attributes");
                return future;
            }
            HashMap<String, String> data = new HashMap<>();
            for (String name : attributes.keySet()) {
                data.put(ATTRIBUTE_PREFIX + name, attributes.getString(name));
            }
            data.put(KEY_ATTRIBUTES_LOADED, Long.toString(System.currentTimeMillis()));
            store.updateAccountData(account, data);
        }
        future.onSuccess(peekAttribute(account, key));
        return future;
    }

    /** The attribute as the local store has it now, without asking the server. */
    public Bundle peekAttribute(String account, String key) {
        Bundle result = new Bundle();
        if (account != null && key != null) {
            String value = LocalDataStorageV3.getInstance(mContext).getValue(account, ATTRIBUTE_PREFIX + key);
            if (value != null) {
                result.putString(KEY_VALUE, value);
            }
        }
        return result;
    }
}
