/*
 * Builds sub-authenticator connections and authenticator sessions from the context held by one
 * shared TokenCallbacks instance, so every object it creates is bound to that same context.
 */
package com.amazon.identity.auth.accounts;

import com.amazon.identity.auth.device.SubAuthenticatorInfo;

public final class ConnectionFactory implements TokenCallbacks.ConnectionProvider
{
    public final TokenCallbacks delegate;

    public ConnectionFactory(final TokenCallbacks tokenCallbacks)
    {
        delegate = tokenCallbacks;
    }

    @Override
    public final SubAuthenticatorConnection newConnection(final SubAuthenticatorInfo info)
    {
        final TokenCallbacks delegate = this.delegate;
        // Each call builds a new connection; nothing is cached or reused here.
        return new SubAuthenticatorConnection(info, delegate.context);
    }

    @Override
    public final AuthenticatorSession createSession()
    {
        final TokenCallbacks delegate = this.delegate;
        return new AuthenticatorSession(delegate.context);
    }
}
