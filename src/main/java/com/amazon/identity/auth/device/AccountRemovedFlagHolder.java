/*
 * Opens the key-value store named account_removed_flag_store through the application-wide
 * AppContext and holds it in a final field.
 */
package com.amazon.identity.auth.device;

import android.content.Context;

public final class AccountRemovedFlagHolder {
    public static final Object[] emptyArray;
    public final KeyValueStore flagStore;

    public AccountRemovedFlagHolder(Context context) {
        this.flagStore = KeyValueStore.open(AppContext.getInstance(context), "account_removed_flag_store");
    }

    static {
        emptyArray = new Object[0];
    }
}
