/*
 * Reads account-linked settings through one shared MAPAccountManager and prepares OOBE screens.
 * getCustomerAttribute checks registration with isDeviceRegistered, then either hands a
 * CustomerAttributeCallback to CustomerAttributeStore or answers it at once with its default. The
 * callback's final methods turn every outcome into a single onResult call. getOOBEIntent enables a
 * component in the OOBE package and builds an intent for it. updateAudiState queues
 * ZipcodeMigrationService work only in non-member mode.
 */
package com.amazon.tv.settings.v2.tv.accounts;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.amazon.identity.auth.device.api.Callback;
import com.amazon.identity.auth.device.api.CustomerAttributeStore;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.tv.nonmember.NonMemberMode;
import com.amazon.tv.settings.v2.alexa.ZipcodeMigrationService;
import com.amazon.tv.settings.v2.tv.OOBEActivityInformationProvider;

public final class AccountHelpers {
    /**
     * Created on the first getAccountManager call and then reused for the process, so the Context
     * passed to later calls is ignored.
     */
    public static MAPAccountManager sAccountManager;

    public static MAPAccountManager getAccountManager(Context context) {
        if (sAccountManager == null) {
            sAccountManager = new MAPAccountManager(context);
        }
        return sAccountManager;
    }

    public static void getCustomerAttribute(CustomerAttributeCallback callback, Application application) {
        MAPAccountManager sAccountManager = getAccountManager(application);
        String attributeKey = callback.mAttributeKey;
        // A device with no accounts, or a getAccount call that returns null, takes the default
        // branch. There onResult runs synchronously on the caller's thread, while the store
        // answers later through the callback.
        String account = !isDeviceRegistered(sAccountManager) ? null : sAccountManager.getAccount();
        if (account != null) {
            CustomerAttributeStore.getInstance(application).getAttribute(account, attributeKey, callback);
        } else {
            String defaultValue = callback.mDefaultValue;
            callback.onResult(defaultValue);
            Log.e("AccountHelpers", "No account ID. Using default value for " + attributeKey + " : " + defaultValue);
        }
    }

    public static Intent getOOBEIntent(Context context, String str) {
        ComponentName oOBEActivityComponentName = OOBEActivityInformationProvider.getOOBEActivityComponentName(context);
        PackageManager packageManager = context.getPackageManager();
        // Value 1 is PackageManager.COMPONENT_ENABLED_STATE_ENABLED. When the OOBE activity is
        // already enabled, no intent is returned and no component is changed.
        if (packageManager.getComponentEnabledSetting(oOBEActivityComponentName) == 1) {
            return null;
        }
        String oOBEPackageName = OOBEActivityInformationProvider.getOOBEPackageName(context);
        ComponentName componentName = new ComponentName(oOBEPackageName, str);
        // The target activity is enabled first so that the returned intent can resolve to it; the
        // caller must still start it.
        packageManager.setComponentEnabledSetting(componentName, 1, 0);
        Intent intent = new Intent();
        intent.setComponent(componentName);
        // NEW_TASK lets callers start the intent from a non-Activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * After the customer set a postal code: on a non-member account the code is kept on the
     * device (ZipcodeMigrationService PERSIST_ZIP, as on sign-in), so it moves to the member
     * account when the account is promoted. Asks for the non-member state; call it off the main
     * thread.
     */
    public static void updateAudiState(Context context) {
        if (!new NonMemberMode(context).isNonMemberMode()) {
            return;
        }
        Intent persistZipIntent = new Intent("com.amazon.tv.settings.action.PERSIST_ZIP");
        persistZipIntent.setClass(context, ZipcodeMigrationService.class);
        // JobIntentService requires the same job ID for every enqueue to a given service class, so
        // 1004 must stay fixed for ZipcodeMigrationService.
        JobIntentService.enqueueWork(context, ZipcodeMigrationService.class, 1004, persistZipIntent);
    }

    public static boolean isDeviceRegistered(MAPAccountManager accountManager) {
        // A null manager counts as unregistered, so callers need no null check of their own.
        return accountManager != null && !accountManager.getAccounts().isEmpty();
    }

    /**
     * Subclasses implement only onResult. onError and onSuccess are final and always pass a value
     * to it, falling back to mDefaultValue.
     */
    public static abstract class CustomerAttributeCallback implements Callback {
        public final String mAttributeKey;
        public final String mDefaultValue;

        public CustomerAttributeCallback(String attributeKey, String defaultValue) {
            mAttributeKey = attributeKey;
            mDefaultValue = defaultValue;
        }

        public abstract void onResult(String value);

        @Override
        public final void onError(Bundle bundle) {
            Log.e("AccountHelpers", "Error getting " + mAttributeKey + " Bundle: " + bundle);
            onResult(mDefaultValue);
        }

        @Override
        public final void onSuccess(Bundle bundle) {
            String attributeDefault = CustomerAttributeStore.getValueOrAttributeDefault(bundle);
            // A success bundle with neither a value nor an attribute default still yields
            // mDefaultValue rather than null, unless mDefaultValue is itself null.
            if (attributeDefault == null) attributeDefault = mDefaultValue;
            onResult(attributeDefault);
        }
    }
 }
