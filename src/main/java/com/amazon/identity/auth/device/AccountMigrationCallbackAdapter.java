/*
 * Adapts a generic Callback to an AccountMigrationCallback: errors pass straight through, while a
 * success bundle is checked for flags that decide whether onAccountAdded, onPostAuthFlowFinished,
 * or both are fired.
 */
package com.amazon.identity.auth.device;

import android.os.Bundle;

import com.amazon.identity.auth.device.api.AccountMigrationCallback;
import com.amazon.identity.auth.device.api.Callback;

public final class AccountMigrationCallbackAdapter implements Callback {
   public final AccountMigrationLogic migrationLogic;
   public final AccountMigrationCallback callback;

   public AccountMigrationCallbackAdapter(AccountMigrationLogic migrationLogic, AccountMigrationCallback callback) {
      this.migrationLogic = migrationLogic;
      this.callback = callback;
   }

   @Override
   public final void onError(Bundle bundle) {
      Logger.info("AccountMigrationLogic");
      this.callback.onError(bundle);
   }

   @Override
   public final void onSuccess(Bundle bundle) {
      Logger.info("AccountMigrationLogic");
      boolean postAuthFlowFinished = bundle.getBoolean("account_migration_on_post_auth_flow_finished");
      AccountMigrationCallback migrationCallback = this.callback;
      // onAccountAdded fires only when the bundle sets the added-callback flag and does not itself
      // mark the post-auth flow finished; a missing key reads as false.
      if (!postAuthFlowFinished && bundle.getBoolean("account_migration_on_account_added_callback")) {
         Logger.info("AccountMigrationLogic");
         migrationCallback.onAccountAdded(bundle.getString("account_migration_on_account_added_directed_id"), bundle);
      }

      // Fires if either the shared migration state or this bundle says finished, so one success
      // can fire both callbacks, account-added first.
      if (this.migrationLogic.postAuthFlowFinished.get() || bundle.getBoolean("account_migration_on_post_auth_flow_finished")) {
         Logger.info("AccountMigrationLogic");
         migrationCallback.onPostAuthFlowFinished(bundle);
      }

   }
}
