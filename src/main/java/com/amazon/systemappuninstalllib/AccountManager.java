/*
 * Reads one customer attribute for the device's current account. The account comes from
 * MAPAccountManager, the attribute is requested from the CustomerAttributeStore held in the
 * wrapper, and the result is read by blocking on the returned future. Any failure is logged and
 * gives null.
 */
package com.amazon.systemappuninstalllib;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;


import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.MAPFuture;

import java.util.concurrent.ExecutionException;

public final class AccountManager {
    public final MAPAccountManager mMAPAccountManager;
    public final CustomerAttributeStoreWrapper mCustomerAttributeStoreWrapper;

    public AccountManager(Context context) {
        this.mMAPAccountManager = new MAPAccountManager(context);
        this.mCustomerAttributeStoreWrapper = new CustomerAttributeStoreWrapper(
                CustomerAttributeStore.getInstance(context));
    }

    /**
     * Blocks the calling thread on store.get() until the store answers; the uninstall service
     * calls it from its worker thread. It returns null on error, and that caller then substitutes
     * its own defaults for PFM and COR.
     */
    public final String getCustomerAttribute(String attrName) {
        // No callback is passed to the attribute store; the result is read from the future.
        Callback attributeRequestCallback = null;
        String currentAccount = mMAPAccountManager.getAccount();
        MAPFuture<Bundle> store = mCustomerAttributeStoreWrapper.mCustomerAttributeStore.getAttribute(
                currentAccount, attrName, attributeRequestCallback);
        try {
            // getValueOrAttributeDefault pulls the attribute value out of the result bundle that
            // the future resolves to.
            return CustomerAttributeStore.getValueOrAttributeDefault(store.get());
        } catch (MAPCallbackErrorException | InterruptedException | ExecutionException e) {
            Log.e(TAG, "Unable to fetch customer attribute: " + attrName, e);
            return null;
        }
    }

    public static final class CustomerAttributeStoreWrapper {
        public final CustomerAttributeStore mCustomerAttributeStore;

        public CustomerAttributeStoreWrapper(CustomerAttributeStore customerAttributeStore) {
            mCustomerAttributeStore = customerAttributeStore;
        }
    }

    public static final String TAG = Utils.getSafeTag("AccountManager");
}
