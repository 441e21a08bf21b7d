/*
 * Adapts an account-manager result Bundle for a MAP Callback. When the bundle names an Android
 * account but has no directed id, it looks one up through DirectedIdResolver and adds it. It then
 * sends the bundle to onSuccess or onError, depending on whether any error-code key is present.
 */
package com.amazon.identity.auth.device;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.amazon.identity.auth.device.api.Callback;

public final class BackwardsCompatibilityHandler extends AccountManagerCallbackAdapter {
   /**
    * Account store passed to DirectedIdResolver when filling in the directed id.
    */
   public final AppContext accountStore;

   public BackwardsCompatibilityHandler(AuthContext authContext, AppContext accountStore) {
      super(authContext);
      this.accountStore = accountStore;
   }

   @Override
   public final void handleResponse(Callback callback, Object result) {
      // A result that is not a Bundle makes this cast throw ClassCastException.
      Bundle resultData = (Bundle)result;
      boolean isSuccess = false;
      // Only bundles that have both account keys and no directed id are enriched, so an existing
      // id is never overwritten; a lookup that yields an empty id leaves the bundle unchanged
      // apart from the log line.
      if (resultData != null && resultData.containsKey("authAccount") && resultData.containsKey("accountType") && !resultData.containsKey("com.amazon.dcp.sso.property.account.acctId")) {
         String accountType = resultData.getString("accountType");
         String accountName = resultData.getString("authAccount");
         String directedId = DirectedIdResolver.getDirectedId(this.accountStore, accountType, accountName);
         if (!TextUtils.isEmpty(directedId)) {
            resultData.putString("com.amazon.dcp.sso.property.account.acctId", directedId);
         } else {
            Logger.error("BackwardsCompatiabilityHelper", "Could not get directed id from android account");
         }
      }

      SparseIntArray errorCodes = ErrorCodeMap.ERROR_CODES;
      if (callback != null) {
         // Success means a non-null bundle carrying none of the three error-code keys, and a null
         // result goes to onError with null. With no callback, the enrichment above still happens
         // but nothing is delivered.
         if (resultData != null && !resultData.containsKey("com.amazon.dcp.sso.ErrorCode") && !resultData.containsKey("errorCode") && !resultData.containsKey("com.amazon.map.error.errorCode")) {
            isSuccess = true;
         } else {
            isSuccess = false;
         }

         if (isSuccess) {
            callback.onSuccess(resultData);
         } else {
            callback.onError(resultData);
         }
      }

   }
}
