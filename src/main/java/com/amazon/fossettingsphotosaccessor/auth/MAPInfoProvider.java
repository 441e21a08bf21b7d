/*
 * Reads device identity values and an access token for the registered account through the MAP
 * APIs. Device type and serial number go through readDeviceData, which turns a DeviceDataStore
 * failure into a logged null, and each getter keeps the first non-null value it gets.
 * getAccessTokenBlocking asks TokenManagement for the token keyed to this app's package. It then
 * parks the calling thread on a BlockingMAPAccountManagerListener until a callback sets
 * resultDelivered and notifies, or one 2000 ms wait passes.
 */
package com.amazon.fossettingsphotosaccessor.auth;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.DeviceDataStore;
import com.amazon.identity.auth.device.api.DeviceDataStoreException;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.TokenKeys;
import com.amazon.identity.auth.device.api.TokenManagement;

/**
 * Provides information fetched from registered MAP account (if available).
 */
public final class MAPInfoProvider {
    public final Context context;
    public final DeviceDataStore deviceDataStore;
    public final CustomerAttributeStore customerAttributeStore;
    public final MAPAccountManager mapAccountManager;
    public String encryptedDeviceType = null;
    public String deviceSerialNumber = null;

    public MAPInfoProvider(final Context context) {
        this.context = context;
        this.deviceDataStore = DeviceDataStore.getInstance(context);
        this.customerAttributeStore = CustomerAttributeStore.getInstance(context);
        this.mapAccountManager = new MAPAccountManager(context);
    }

    /** The device type of this device as MAP stores it; read once, then kept. Null if unknown. */
    public String getEncryptedDeviceType() {
        // Only a non-null value is kept; if the read fails and returns null, the next call reads
        // the store again.
        if (encryptedDeviceType == null) {
            encryptedDeviceType = readDeviceData("DeviceType");
        }
        return encryptedDeviceType;
    }

    /** The device serial number as MAP stores it; read once, then kept. Null if unknown. */
    public String getDeviceSerialNumber() {
        if (deviceSerialNumber == null) {
            deviceSerialNumber = readDeviceData("DSN");
        }
        return deviceSerialNumber;
    }

    /**
     * Both cached getters use this; null here means the key could not be read, and the logged
     * warning carries the exception.
     */
    private String readDeviceData(final String key) {
        try {
            return deviceDataStore.getValue(key);
        } catch (DeviceDataStoreException e) {
            Log.w("MAPInfoProvider", "No device data for " + key, e);
            return null;
        }
    }

    /**
     * Returns null when no account is registered, when no callback arrives within one wait, or
     * when the result bundle has no "value_key" entry.
     */
    public String getAccessTokenBlocking() {
        String token = null;
        final String accountName = this.mapAccountManager.getAccount();
        if (accountName == null) {
            Log.w("MAPInfoProvider", "No account found while getting access token, returning null.");
            return null;
        }

        final TokenManagement token_management = new TokenManagement(context);

        final String tokenKey = TokenKeys.getAccessTokenKeyForPackage(context.getPackageName());

        final MAPInfoProvider.BlockingMAPAccountManagerListener listener = new BlockingMAPAccountManagerListener();
        token_management.getToken(
                accountName,
                tokenKey,
                null,
                listener);

        // Wait for the callback; give up if no result arrives within one wait period.
        while(!listener.resultDelivered) {
            // wait needs the listener's monitor, and the callbacks notify under that same monitor.
            // A result that arrives before the wait starts is not lost: the flag stays set and is
            // checked again after the wait times out.
            synchronized(listener) {
                try {
                    listener.wait(2000L);
                } catch (InterruptedException e) {
                    // An interrupt is logged and the interrupt status restored; the flag check below
                    // then decides between returning null and reading the result.
                    Thread.currentThread().interrupt();
                    e.printStackTrace();
                    Log.d("MAPInfoProvider", "Waiting for token was interrupted.", e);
                }
            }

            // Any wake-up without a result ends the call here, whether from a timeout, an
            // interrupt or a spurious wake-up. So the loop body runs at most once, and token is
            // still null at this point.
            if (!listener.resultDelivered) {
                Log.e("MAPInfoProvider", "Failed to retrieve token in timeout window.");
                return token;
            }
        }

        // onError stores its bundle the same way, so this line also reads from an error result;
        // Bundle.getString returns null when "value_key" is absent.
        token = listener.results.getString("value_key");
        return token;
    }

    /**
     * Callback that hands the MAP result to the thread blocked in getAccessTokenBlocking by
     * storing the bundle, then setting resultDelivered and notifying while holding its own
     * monitor.
     */
    public static final class BlockingMAPAccountManagerListener implements Callback {
        public boolean resultDelivered;
        public Bundle results;

        @Override
        public void onError(final Bundle results) {
            // The error path takes the same steps as the success path, so the waiting thread
            // cannot tell the two apart.
            this.results = results;
            synchronized(this) {
                this.resultDelivered = true;
                this.notify();
            }
        }

        @Override
        public void onSuccess(final Bundle results) {
            this.results = results;
            synchronized(this) {
                this.resultDelivered = true;
                this.notify();
            }
        }
    }
}
