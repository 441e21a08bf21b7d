/*
 * Decides whether the signed-in account is flagged anonymous, combining a device feature check
 * with a blocking read of the account's "isAnonymous" attribute from CustomerAttributeStore. The
 * feature result is cached per instance after the first call, while the attribute is fetched again
 * on every call.
 */
package com.amazon.tv.nonmember;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.MAPCallbackErrorException;
import com.amazon.identity.auth.device.api.MAPFuture;

import java.util.concurrent.ExecutionException;

/**
 *  Class to facilitate checking for non-member mode (the device experience without a registered user).
 */
public final class NonMemberMode {

    public final Context mContext;
    public final MAPAccountManager mMapAccountManager;
    /**
     * Null until the first isNonMemberMode call, then holds the feature-check result for later
     * calls.
     */
    public Boolean mIsNonMemberModeAvailable = null;

    public NonMemberMode(final Context context) {
        // Keeps the application context, so this object does not hold on to the caller's context.
        mContext = context.getApplicationContext();
        mMapAccountManager = new MAPAccountManager(mContext);
    }

    /**
     * Check whether non-member mode is enabled.
     * WARNING: Do NOT call on the main thread.
     * @return true if the device is in non-member (not registered user) mode, otherwise false.
     */
    public boolean isNonMemberMode() {
        // attribute.get() below blocks, so a call on the main thread is rejected up front.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("Cannot query for non-member on UI thread");
        }
        final String accountId = mMapAccountManager.getAccount();
        if (Looper.getMainLooper() == Looper.myLooper()) {
            throw new RuntimeException("Cannot query for non-member on UI thread");
        }
        if (mIsNonMemberModeAvailable == null) {
            mIsNonMemberModeAvailable = mContext.getPackageManager().hasSystemFeature("com.amazon.hardware.tv_screen");
        }
        boolean isAnonymous = false;
        // Without the feature the result is false and the account is never read.
        if (mIsNonMemberModeAvailable) {
            // A null or empty account id also yields false.
            if (TextUtils.isEmpty(accountId)) {
                Log.i("NonMemberMode", "DirectedID is empty");
            } else {
                final MAPFuture<Bundle> attribute = CustomerAttributeStore.getInstance(mContext)
                        .getAttribute(accountId, "isAnonymous", null);
                try {
                    // Boolean.valueOf gives true only for the text "true" in any letter case; null
                    // or any other value gives false.
                    isAnonymous = Boolean.valueOf(CustomerAttributeStore.getValueOrAttributeDefault(attribute.get()));
                } catch (final MAPCallbackErrorException | InterruptedException | ExecutionException e) {
                    Log.e("NonMemberMode", "Error retrieving anonymous account status", e);
                    // Lookup failures are rethrown unchecked, so a failed read is never reported
                    // as false.
                    throw new RuntimeException(e);
                }
            }
        }
        Log.i("NonMemberMode", "Non-member mode enabled:" + isAnonymous);
        return isAnonymous;
    }
}
