/*
 * Exposes a TokenRequestData through a public field typed as the token callback listener.
 */
package com.amazon.identity.auth.accounts;

public final class CallbackHolder implements TokenCallbacks.CallbackProvider
{
    public final TokenCallbacks.Listener delegate;

    public CallbackHolder(final TokenRequestData tokenRequestData)
    {
        this.delegate = tokenRequestData;
    }
}
