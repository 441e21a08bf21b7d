package com.amazon.identity.auth.device;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Guards reads of account data: only accounts the store knows may be read, and only by key.
 */
public final class DataAccessChecker {
    /** Set while a background task of the library touches the stores. */
    public static final AtomicBoolean accessFlag = new AtomicBoolean(false);

    private final Context context;

    public DataAccessChecker(Context context) {
        this.context = context;
    }

    public boolean isAllowed(String directedId, Set<String> knownAccounts, String key) {
        if (directedId == null || key == null || knownAccounts == null || !knownAccounts.contains(directedId)) {
            Logger.w("DataAccessChecker", "Refused reading " + key + " of an unknown account");
            return false;
        }
        return true;
    }
}
