/*
 * Captures one batch request so it can be queued as a Runnable; when run it hands the stored
 * account id, token, scope and entries to the owner's runBatch.
 */
package com.amazon.identity.auth.device;

import java.util.ArrayList;

public final class BatchTask implements Runnable {

    public final AccountTaskRunner owner;
    public final String accountId;
    public final String token;
    public final String scope;
    public final ArrayList entries;

    public BatchTask(final AccountTaskRunner owner, final String accountId, final String token,
              final String scope, final ArrayList entries) {
        this.owner = owner;
        this.accountId = accountId;
        this.token = token;
        this.scope = scope;
        this.entries = entries;
    }

    @Override
    public void run() {
        // Runs on whatever thread executes this task.
        owner.runBatch(accountId, token, scope, entries);
    }
}
