/*
 * Builds AuthClient instances that sign with the credentials CredentialsProvider returns for an
 * account. It passes through the stored Context and the caller's ActorCallback.
 */
package com.amazon.identity.auth.device;

import android.content.Context;

public final class ClientFactory {
    public final Context context;

    public ClientFactory(Context context) {
        this.context = context;
    }

    public final AuthClient createClient(String accountId, ActorCallback actorCallback) {
        Context context = this.context;
        SigningCredentials credentials;
        // Holding the CredentialsProvider class lock keeps this lookup from overlapping others
        // that synchronize on the same class.
        synchronized (CredentialsProvider.class) {
            credentials = CredentialsProvider.getAccountCredentials(context, accountId, null);
        }
        return new AuthClient(context, new SigningConfig(credentials), actorCallback);
    }
}
