/*
 * Wraps Android's AccountManager so that each call logs a stack-trace hash and is timed by a
 * MetricsTracker. An instance built without a manager returns null, an empty array or does nothing
 * instead of calling through. Synchronous calls finish their tracker in a finally block.
 * Asynchronous calls hand the tracker to ReleasingCallback, which finishes it when AccountManager
 * reports back. Account removal can first persist a per-account removed flag through
 * AccountRemovedFlagHolder, and it delivers its result on a shared handler, starting a looper
 * thread if none exists yet.
 */
package com.amazon.identity.auth.device;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.amazon.identity.auth.device.token.AuthTokenCallback;

import java.util.concurrent.CountDownLatch;

public final class AccountManagerWrapper {
    public static final Object[] emptyArray = new Object[0];
    /**
     * Null when built with the no-argument constructor, so each method that calls the manager
     * checks it first.
     */
    public final AccountManager accountManager;
    /**
     * Source of the per-account removed flag that removeAccount writes; null with the no-argument
     * constructor.
     */
    public final AccountRemovedFlagHolder keyValueStore;

    /**
     * Builds an inert wrapper with both fields null, so reads return null or an empty array and
     * writes do nothing.
     */
    public AccountManagerWrapper() {
        this.keyValueStore = null;
        this.accountManager = null;
    }

    public AccountManagerWrapper(Context context, AccountManager accountManager) {
        this.accountManager = accountManager;
        this.keyValueStore = new AccountRemovedFlagHolder(context);
    }

    public final String getUserData(Account account, String key) {
        StackTraceReporter.logStackTraceHash();
        // The null-account check runs before the manager check, so a null account throws even on
        // an inert wrapper.
        if (account == null) {
            throw new IllegalStateException("Account cannot be null");
        } else if (this.accountManager == null) {
            return null;
        } else {
            MetricsTracker tracker = MetricsHelper.createMetricsTracker("AccountManagerWrapper", "getUserData");
            try {
                return this.accountManager.getUserData(account, key);
            } finally {
                tracker.finish();
            }
        }
    }

    public final Account[] getAccountsByType(String accountType) {
        StackTraceReporter.logStackTraceHash();
        // Returns an empty array rather than null, so callers such as hasAccount can loop over the
        // result directly.
        if (this.accountManager == null) {
            return new Account[0];
        }
        MetricsTracker tracker = MetricsHelper.createMetricsTracker("AccountManagerWrapper", "getAccountsByType");
        try {
            return this.accountManager.getAccountsByType(accountType);
        } finally {
            tracker.finish();
        }
    }

    public final void setUserData(Account account, String key, String value) {
        StackTraceReporter.logStackTraceHash();
        // With no manager, the write is skipped without any signal to the caller.
        if (this.accountManager != null) {
            MetricsTracker tracker = MetricsHelper.createMetricsTracker("AccountManagerWrapper", "setUserData");
            try {
                this.accountManager.setUserData(account, key, value);
            } finally {
                tracker.finish();
            }
        }
    }

    public final AccountManagerFuture getAuthToken(Account account, String authTokenType, AuthTokenCallback callback) {
        StackTraceReporter.logStackTraceHash();
        if (this.accountManager == null) {
            return null;
        }
        // The call is asynchronous, so the tracker finishes when AccountManager invokes the
        // callback, not when this method returns. The activity is null, so a needed user prompt
        // comes back as an intent in the result instead of being launched. The handler is also
        // null, so the callback runs on the main thread.
        return this.accountManager.getAuthToken(account, authTokenType, null, null, new ReleasingCallback(callback, MetricsHelper.createMetricsTracker("AccountManagerWrapper", "getAuthToken")), null);
    }

    public final AccountManagerFuture<Boolean> removeAccount(Account account, AccountManagerCallback<Boolean> callback, boolean setAccountRemovedFlag) {
        StackTraceReporter.logStackTraceHash();
        if (this.accountManager == null) {
            return null;
        }
        // The flag is written before removal starts, under the static lock, so this type check and
        // write cannot interleave with other code that synchronises on the same lock.
        if (setAccountRemovedFlag && this.keyValueStore != null) {
            AccountRemovedFlagHolder flagHolder = this.keyValueStore;
            synchronized (AccountRemovedFlagHolder.lock) {
                // Only one account type is accepted; any other type throws IllegalStateException
                // here, before removeAccount is called, so that account is not removed.
                if ("com.amazon.account".equals(account.type)) {
                    String accountName = account.name;
                    KeyValueStore kvs = flagHolder.store;
                    // The key is built per account name, e.g. an account named user1 gives
                    // Account_To_Remove_user1.
                    String key = "Account_To_Remove_" + accountName;
                    SharedPreferences.Editor editor = kvs.preferences.edit();
                    SharedPreferences.Editor ee = editor.putBoolean(key, true);
                    boolean commitSuccess = false;
                    // Makes up to three commit attempts (numTries 0, 1, 2), sleeping 15 ms after
                    // each failure; e.g. fail, fail, succeed adds about 30 ms of sleep.
                    for (int numTries = 0; numTries <= 2; numTries++) {
                        if (ee.commit()) {
                            commitSuccess = true;
                            break;
                        } else {
                            Logger.warn("LocalKeyValueStore", "Commit failed retrying");
                            try {
                                Thread.sleep(15);
                            } catch (InterruptedException e) {
                                Logger.warn("LocalKeyValueStore", "Retry sleep interrupted", e);
                            }
                        }
                    }
                    // A failed flag write is only logged; removal still goes ahead below.
                    if (!commitSuccess) {
                        Logger.warn("AccountRemovedFlagStore", "Could not write account removed flag to disk");
                    }
                } else {
                    throw new IllegalStateException("Not valid for accounts of type: " + account.type);
                }
            }
        }
        MetricsTracker tracker = MetricsHelper.createMetricsTracker("AccountManagerWrapper", "removeAccount");
        // The tracker is finished by ReleasingCallback once removal completes.
        ReleasingCallback<Boolean> releasingCallback = new ReleasingCallback<>(callback, tracker);
        Handler handler;
        // Start the callback thread lazily the first time a handler is needed
        synchronized (MainThreadRunner.handlerLock) {
            handler = MainThreadRunner.mainHandler;
            if (handler == null) {
                new MainThreadRunner$LooperThread().start();
                handler = MainThreadRunner.mainHandler;
            }
        }
        // Because a handler is passed, the callback runs on that handler's thread, not the main
        // thread.
        return this.accountManager.removeAccount(account, releasingCallback, handler);
    }

    public final String peekAuthToken(Account account, String authTokenType) {
        StackTraceReporter.logStackTraceHash();
        if (this.accountManager == null) {
            return null;
        }
        MetricsTracker tracker = MetricsHelper.createMetricsTracker("AccountManagerWrapper", "peekAuthToken");
        try {
            // Returns only a token already cached by AccountManager, or null; the authenticator is
            // not asked for a new one.
            return this.accountManager.peekAuthToken(account, authTokenType);
        } finally {
            tracker.finish();
        }
    }

    public final AccountManagerFuture updateCredentials(Account account, String authTokenType, Bundle options) {
        StackTraceReporter.logStackTraceHash();
        if (this.accountManager == null) {
            return null;
        }
        // No caller callback is accepted, so this ReleasingCallback exists only to finish the
        // tracker; the caller reads the result through the returned future.
        return this.accountManager.updateCredentials(account, authTokenType, options, null, new ReleasingCallback((AccountManagerCallback) null, MetricsHelper.createMetricsTracker("AccountManagerWrapper", "updateCredentials")), null);
    }

    /**
     * Scans every account of the same type and compares with Account.equals. It returns false for
     * a null account, and also with no manager, because the array is then empty.
     */
    public final boolean hasAccount(Account account) {
        if (account == null) {
            return false;
        }
        for (Account account2 : getAccountsByType(account.type)) {
            if (account.equals(account2)) {
                return true;
            }
        }
        return false;
    }

    public final String getUserDataIfAccountExists(Account account, String userData) {
        StackTraceReporter.logStackTraceHash();
        // The existence check goes through getAccountsByType, which records its own stack-trace
        // hash and tracker before this method's getUserData tracker starts.
        if (this.accountManager == null || !hasAccount(account)) {
            return null;
        }
        MetricsTracker tracker = MetricsHelper.createMetricsTracker("AccountManagerWrapper", "getUserData");
        try {
            return this.accountManager.getUserData(account, userData);
        } finally {
            tracker.finish();
        }
    }

    /**
     * Adapts a caller callback so the metrics tracker is finished when AccountManager delivers the
     * result, even when the inner callback is null.
     */
    public static final class ReleasingCallback<T> implements AccountManagerCallback<T> {
        public final AccountManagerCallback<T> callback;
        public final MetricsTracker cleanup;

        public ReleasingCallback(AccountManagerCallback<T> accountManagerCallback, MetricsTracker releasable) {
            this.cleanup = releasable;
            this.callback = accountManagerCallback;
        }

        @Override
        public final void run(AccountManagerFuture<T> accountManagerFuture) {
            // Finishing first keeps the caller's callback time out of the measurement, and the
            // tracker is still finished if that callback throws.
            this.cleanup.finish();
            if (this.callback != null) {
                this.callback.run(accountManagerFuture);
            }
        }
    }

    /**
     * A one-shot latch with a count of 1, paired with a done flag that starts false.
     */
    public static final class CompletionLatch implements CompletionSignal {
        public final CountDownLatch latch;
        public boolean done;

        public CompletionLatch() {
            this.latch = new CountDownLatch(1);
            this.done = false;
        }
    }

    /**
     * Marker interface with no methods; CompletionLatch implements it.
     */
    public interface CompletionSignal {
    }
}
