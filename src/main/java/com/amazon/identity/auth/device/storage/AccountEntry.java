package com.amazon.identity.auth.device.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * One account as the stores cache it: its display name and its data (key to plain value; raw map, as the stores read it).
 */
public final class AccountEntry {
    public final String displayName;
    public final Map accountData;
    /** The same map as accountData, typed. */
    public final Map<String, String> data;

    public AccountEntry(String displayName) {
        this(displayName, new HashMap());
    }

    public AccountEntry(String displayName, Map accountData) {
        this.displayName = displayName;
        this.accountData = accountData;
        this.data = accountData;
    }
}
