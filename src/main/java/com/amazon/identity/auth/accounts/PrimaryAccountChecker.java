/*
 * Decides whether an account is the device's primary account. It reads the account's role from the
 * user data in the shared data storage. The constructor gets the account manager and the storage
 * from AppContext system services.
 */
package com.amazon.identity.auth.accounts;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.identity.auth.device.AppContext;
import com.amazon.identity.auth.device.StorageProvider;
import com.amazon.identity.auth.device.storage.BaseDataStorage;

public final class PrimaryAccountChecker
{
    public final AmazonAccountManager accountManager;
    public final BaseDataStorage storage;

    public PrimaryAccountChecker(final Context context) {
        final AppContext instance = AppContext.getInstance(context);
        this.accountManager = (AmazonAccountManager)instance.getSystemService("dcp_amazon_account_man");
        this.storage = ((StorageProvider)instance.getSystemService("dcp_data_storage_factory")).getStorage();
    }

    public final boolean isPrimary(final String accountId) {
        // The role is read fresh on every call, without any caching.
        final String role = this.storage.getUserData(accountId, "com.amazon.dcp.sso.property.deviceaccountrole");
        // A null or empty role gives false, as does any value other than exactly "PRIMARY". For
        // example, "PRIMARY" gives true, while "primary" and "SECONDARY" give false.
        return !TextUtils.isEmpty(role) && "PRIMARY".equals(role);
    }
}
