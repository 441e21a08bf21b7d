package com.amazon.identity.auth.device;

import android.content.Context;
import android.os.Build;

import com.amazon.identity.auth.accounts.AccountHandler;
import com.amazon.identity.auth.accounts.CentralAccountManagerCommunication;

public final class AccountManagerFactory {
    /**
     * Returns the central account manager communicator when SSO is supported, except for
     * com.amazon.imp on API 34 and up; otherwise returns the local account handler.
     */
    public static SignInService getAccountManager(final Context ctx) {
        // On API 34 and up, com.amazon.imp always uses the local handler, even where SSO is
        // supported.
        if (Build.VERSION.SDK_INT < 34 || !"com.amazon.imp".equals(ctx.getPackageName())) {
            if (SsoSupport.isSupported(ctx)) {
                // Every other package uses the central communicator only when SSO is supported and
                // falls through to the local handler otherwise.
                return (CentralAccountManagerCommunication) ctx.getSystemService("sso_map_account_manager_communicator");
            }
        }
        return AccountHandler.forContext(ctx);
    }
}
