/*
 * Runs when an account manager operation finishes, ignores that operation's future, and adds the
 * account explicitly with its options and no password. The outcome is written to the shared
 * completion latch's done flag before the latch is counted down. A thread waiting on the latch
 * therefore sees whether the add succeeded once it is released.
 */
package com.amazon.identity.auth.device;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

public final class AddAccountCallback
  implements AccountManagerCallback<Boolean>
{
  public final AccountManagerWrapper.CompletionSignal callback;
  public final Account account;
  public final Bundle options;
  public final AccountManagerWrapper owner;

  public AddAccountCallback(AccountManagerWrapper owner, Account account, Bundle options, AccountManagerWrapper.CompletionLatch callback)
  {
    this.owner = owner;
    this.account = account;
    this.options = options;
    this.callback = callback;
  }

  @Override
  public final void run(AccountManagerFuture<Boolean> maybeSuccess)
  {
    MetricsTracker tracker;
    // Locking the static AccountManagerWrapper.emptyArray serializes this add with any other code
    // that synchronizes on the same object.
    synchronized (AccountManagerWrapper.emptyArray)
    {
      tracker = MetricsHelper.createMetricsTracker("AccountManagerWrapper", "addAccountExplicitly");
      boolean success = owner.accountManager.addAccountExplicitly(account, null, options);
      tracker.stop();
      if (success)
      {
        AccountManagerWrapper.CompletionLatch completionLatch = (AccountManagerWrapper.CompletionLatch)callback;
        completionLatch.done = true;
        completionLatch.latch.countDown();
      }
      else
      {
        AccountManagerWrapper.CompletionLatch completionLatch = (AccountManagerWrapper.CompletionLatch)callback;
        completionLatch.done = false;
        completionLatch.latch.countDown();
      }
    }
  }
}
