/*
 * Reads data for the device's registered account through the identity library: an access token
 * scoped to this app's package, and customer attributes such as PFM. Both lookups first ask the
 * account manager for the current account, then block on a future. Failures are logged and turned
 * into null, and getPFM turns a null attribute into a fixed default.
 */
package com.amazon.tv.remoteconfig.network;

import android.os.Bundle;
import android.util.Log;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.MAPFuture;
import com.amazon.identity.auth.device.api.TokenKeys;
import com.amazon.identity.auth.device.api.TokenManagement;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lombok.NonNull;

public class AccountManager {

    private static final String TAG = AccountManager.class.getSimpleName();

    private final MAPAccountManager mapAccountManager;
    private final TokenManagement tokenManagement;
    private final String packageName;
    private final CustomerAttributeStore customerAttributeStore;

    public AccountManager(
            @NonNull MAPAccountManager mapAccountManager,
            @NonNull TokenManagement tokenManagement,
            @NonNull CustomerAttributeStore customerAttributeStore,
            @NonNull String packageName) {
        this.mapAccountManager = mapAccountManager;
        this.tokenManagement = tokenManagement;
        this.packageName = packageName;
        this.customerAttributeStore = customerAttributeStore;
    }

    /**
     * Returns null when the lookup throws or times out, so callers must check for null before
     * using the token.
     */
    final String fetchAccessToken() {
        String accessToken = null;
        try {
            // The token key is derived from this app's package name, so the token is scoped to
            // this package.
            String dmsTokenKey =
                    TokenKeys.getAccessTokenKeyForPackage(this.packageName);
            String child = this.mapAccountManager.getAccount();
            Bundle parent = null;
            Callback name = null;
            MAPFuture<Bundle> accessTokenFuture =
                    this.tokenManagement.getToken(child, dmsTokenKey, parent, name);
            // Blocks for up to 10 seconds waiting for the token
            Bundle dmsTokenBundle = accessTokenFuture.get(10, TimeUnit.SECONDS);
            accessToken = dmsTokenBundle.getString("value_key");
        } catch (MAPCallbackErrorException | InterruptedException | ExecutionException | TimeoutException e) {
            Log.e(TAG, "Unable to fetch token", e);
        }
        return accessToken;
    }

    public final String getCustomerAttribute(String key) {
        String child = this.mapAccountManager.getAccount();
        Callback name = null;
        MAPFuture<Bundle> future = this.customerAttributeStore.getAttribute(child, key, name);
        try {
            // Unlike fetchAccessToken, this waits with no time limit, so a stalled attribute
            // lookup blocks the caller indefinitely.
            Bundle result = future.get();
            return CustomerAttributeStore.getValueOrAttributeDefault(result);
        } catch (MAPCallbackErrorException | InterruptedException | ExecutionException e) {
            Log.e(TAG, "Unable to fetch customer attribute: " + key, e);
        }
        return null;
    }

    @NonNull
    public final String getPFM() {
        String pfm = this.getCustomerAttribute("PFM");
        // A failed or missing lookup falls back to the same PFM as the US marketplace entry, which
        // AmazonMarketplace.getRegion maps to Region.NA.
        if (pfm == null) {
            return "ATVPDKIKX0DER";
        } else {
            return pfm;
        }
    }
}
